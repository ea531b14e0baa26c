package amazon.ht2.mini.trails.ant;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import amazon.ht2.mini.mom.BrazilPackageIdentifier;
import amazon.ht2.mini.trails.cmd.MiniTrailMap;
import amazon.ht2.mini.trails.core.TrailsException;
import amazon.ht2.mini.trails.core.TrailsWorkspace;
import amazon.ht2.mini.trails.core.WorkspaceConfigurator;
import amazon.ht2.mini.trails.core.WorkspaceOverrideLocations;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.io.FileUtils;
import org.apache.tools.ant.BuildEvent;
import org.apache.tools.ant.BuildException;
import org.apache.tools.ant.DefaultLogger;
import org.apache.tools.ant.Project;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import testsupport.Fixtures;
import testsupport.Output;
import testsupport.RecordingLog;
import testsupport.StandIn;

/** The workspace jobs: MiniTrailMap and the bootpath Ant task, and the rules they rest on. */
public class WorkspaceJobsTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private StandIn packageMaster;
    private File ws;
    private File cache;
    /**
     * Every message the Ant project logs during bootpath is added here, and tests search it for
     * exact lines.
     */
    private final List<String> antLog = new ArrayList<String>();

    @Before
    public void startPackageMaster() throws Exception {
        File master = tmp.newFolder("master");
        Fixtures.packageObjects(master, "Bar", "1.0.5.0");
        Fixtures.packageObjects(master, "PbBar", "1.0.5.0");
        packageMaster = StandIn.start("package-master", master.getPath());
        // Canonical paths are used because the expected strings are built from ws and cache and
        // compared with paths the code reports. The two would differ if the temporary folder were
        // reached through a symlink.
        ws = tmp.newFolder("ws").getCanonicalFile();
        cache = tmp.newFolder("cache").getCanonicalFile();
    }

    @After
    public void stopPackageMaster() {
        // Closing the server after each test stops it before the next test starts a new one.
        packageMaster.close();
    }

    /**
     * Builds a workspace whose package source is the running server and which depends on the given
     * package. The baseExtra text is added to the workspace configuration, as the Eclipse test
     * does with isEclipseWorkspace. The call returns the Foo-1.0 package directory that tests use
     * as their base.
     */
    private File workspace(String baseExtra) throws Exception {
        return Fixtures.workspace(ws, packageMaster.url(), "Bar", baseExtra);
    }

    /**
     * Runs MiniBootPath inside a new Ant project rooted at baseDir and returns that project, so
     * tests can read the properties the task set. Any BuildException from execute goes to the
     * caller.
     */
    private Project bootpath(File baseDir, String packages, String cacheDir) {
        Project project = new Project();
        project.init();
        project.setBaseDir(baseDir);
        // The listener is added before execute so that every message the task logs ends up in
        // antLog.
        project.addBuildListener(new DefaultLogger() {
            @Override
            public void messageLogged(BuildEvent event) {
                antLog.add(event.getMessage());
            }
        });
        MiniBootPath task = new MiniBootPath();
        task.setProject(project);
        task.setPackages(packages);
        task.setCache(cacheDir);
        task.execute();
        return project;
    }

    @Test
    public void mapsPackagesToTheirVersionConfigBuildAndSourcePaths() throws Exception {
        File foo = workspace("");
        // The package list is comma separated. Each package prints a block that starts with its
        // resolved version in brackets, and a blank line separates the blocks.
        String printed = Output.of(() -> MiniTrailMap.main(new String[] {foo.getPath(), cache.getPath(), "Bar-1.0,Baz-1.0,Foo-1.0"}));
        String bar = cache + "/pkg/RHEL5_64/Bar/1.0.5.0/";
        assertEquals("Bar-1.0 [1.0.5.0]\n  Config file: " + bar + "Config\n    Build dir: " + bar + "DEV.STD.PTHREAD\n"
                + "   Source dir: " + bar + "generic-flavor/src\n\n"
                + "Baz-1.0 [1.0]\n  Config file: " + ws + "/src/Baz/Config\n    Build dir: " + ws + "/build/Baz-1.0/build\n"
                + "   Source dir: " + ws + "/src/Baz\n\n"
                + "Foo-1.0 [1.0]\n  Config file: " + foo + "/Config\n    Build dir: " + ws + "/build/Foo-1.0/build\n"
                + "   Source dir: " + foo + "\n\n", printed);
    }

    @Test
    public void bootpathCachesDependenciesAndSetsTheClasspath() throws Exception {
        File foo = workspace("");
        Project project = bootpath(foo, "Foo-1.0", cache.getPath());
        // The boot path starts with Foo's own jar, followed by its dependency Bar's jar from the
        // cache, joined by a colon. Each package's build directory is also set as its own
        // property.
        assertEquals(ws + "/build/Foo-1.0/build/lib/foo.jar:" + cache + "/pkg/RHEL5_64/Bar/1.0.5.0/DEV.STD.PTHREAD/lib/bar.jar",
                project.getProperty("amazon.ht2.boot.path"));
        assertEquals(ws + "/build/Foo-1.0/build", project.getProperty("amazon.ht2.boot.Foo-1.0.base.dir"));
        // This Config file exists only if the task fetched Bar into the given cache.
        assertTrue(new File(cache, "pkg/RHEL5_64/Bar/1.0.5.0/Config").isFile());
    }

    @Test
    public void packageBuilderBuildsIgnoreTheCacheAttribute() throws Exception {
        File foo = Fixtures.workspace(ws, packageMaster.url(), "PbBar", "");
        // Creating this environment directory makes the task ignore the cache attribute and read
        // PbBar from the shared package directory. The mkdirs assertion requires that the
        // directory did not exist beforehand.
        File pbBuilder = new File("/apollo/env/PBBuilder");
        File cached = new File("/opt/brazil-pkg-cache/packages/PbBar");
        try {
            assertTrue(pbBuilder.mkdirs());
            Project project = bootpath(foo, "Foo-1.0", cache.getPath());
            assertTrue(antLog.contains("Ignoring overridden cache location " + cache + " for PackageBuilder build"));
            assertTrue(antLog.contains("Unable to contact BMDS, version checking disabled."));
            assertTrue(project.getProperty("amazon.ht2.boot.path").endsWith(
                    ":" + cached + "/PbBar-1.0.5.0/RHEL5_64/DEV.STD.PTHREAD/build/lib/pbbar.jar"));
            // The cache folder is still empty, so nothing was written to the location the test
            // passed in.
            assertEquals(0, cache.list().length);
        } finally {
            // These files sit outside the temporary folder, so they are removed even when an
            // assertion fails, to keep later runs on the host from seeing them.
            pbBuilder.delete();
            FileUtils.deleteDirectory(cached);
        }
    }

    @Test
    public void aPackageMissingFromTheVersionSetFailsTheBuild() throws Exception {
        try {
            // Nope-1.0 is not in the live version set, so execute fails with a BuildException that
            // names it.
            bootpath(workspace(""), "Nope-1.0", cache.getPath());
            fail("an unknown package was cached");
        } catch (BuildException e) {
            assertTrue(e.getMessage(), e.getMessage().contains("Version Set [live] does not contain version for: Nope-1.0."));
        }
    }

    @Test
    public void eclipseProjectsPutTheirOutputDirectoriesOnTheClasspath() throws Exception {
        File foo = workspace("isEclipseWorkspace = true;");
        // The .classpath declares bin as the output directory, so while this file exists Baz's
        // boot path entry is src/Baz/bin.
        Fixtures.write(new File(ws, "src/Baz/.classpath"), "<classpath><classpathentry kind=\"src\" path=\"src\"/>"
                + "<classpathentry kind=\"output\" path=\"bin\"/></classpath>");
        new File(ws, "src/Baz/bin").mkdirs();
        // This jar is only used in the second half of the test, after the .classpath has been
        // removed.
        Fixtures.write(new File(ws, "src/Baz/lib/baz.jar"), "baz");
        assertTrue(bootpath(foo, "Baz-1.0", cache.getPath()).getProperty("amazon.ht2.boot.path").endsWith(ws + "/src/Baz/bin"));
        // Without a readable .classpath the jar is looked for in the project's build directory.
        new File(ws, "src/Baz/.classpath").delete();
        assertTrue(bootpath(foo, "Baz-1.0", cache.getPath()).getProperty("amazon.ht2.boot.path").endsWith(ws + "/src/Baz/lib/baz.jar"));
    }

    @Test
    public void localOverridesAreFoundByNamePathOrRootPackage() throws Exception {
        File foo = workspace("");
        // The packageInfo overrides name Baz with "." and is found under src/Baz. Qux is given as
        // an absolute path, and Gone is given as "." with no matching directory.
        Fixtures.write(new File(ws, "packageInfo"), "packages = { Baz-1.0 = .; Qux-1.0 = " + ws + "/elsewhere/Qux;"
                + " Gone-1.0 = .; };\n");
        new File(ws, "elsewhere/Qux/build").mkdirs();
        RecordingLog log = new RecordingLog();
        TrailsWorkspace workspace = WorkspaceConfigurator.getTrailsWorkspace(cache.getPath(), foo.getPath(), "Linux", log);
        assertEquals(ws + "/src/Baz", WorkspaceOverrideLocations.getSourceOverridePath(id("Baz-1.0"), workspace, log));
        assertEquals(ws + "/elsewhere/Qux", WorkspaceOverrideLocations.getSourceOverridePath(id("Qux-1.0"), workspace, log));
        // For an absolute override, the build override is the build folder inside that directory.
        assertEquals(ws + "/elsewhere/Qux/build", WorkspaceOverrideLocations.getBuildOverridePath(id("Qux-1.0"), workspace, log));
        // Foo-1.0 has no entry in packageInfo, yet it resolves to the directory the workspace was
        // opened from.
        assertEquals(foo.getPath(), WorkspaceOverrideLocations.getSourceOverridePath(id("Foo-1.0"), workspace, log));
        // A root path with a trailing slash still marks Foo-1.0 as the root package.
        assertTrue(WorkspaceConfigurator.getTrailsWorkspace(cache.getPath(), foo + "/", "Linux", log).isRootPackage(id("Foo-1.0")));
        try {
            // Gone has no src/Gone directory, so the lookup throws a TrailsException instead of
            // returning a path.
            WorkspaceOverrideLocations.getSourceOverridePath(id("Gone-1.0"), workspace, log);
            fail("a missing override was found");
        } catch (TrailsException e) {
            assertTrue(e.getMessage(), e.getMessage().contains("No suitable override SOURCE directory found"));
        }
    }

    private static BrazilPackageIdentifier id(String id) {
        return BrazilPackageIdentifier.getInstance(id);
    }
}
