/*
 * Runs command-line jobs against real locations on the host: the current platform report, the
 * package cacher writing into the shared package directory, and the proxy server list file. These
 * tests write outside the temporary folder, so each one removes what it wrote in a finally block.
 * The caching test also deletes NativeBar first, so its first run has to fetch the package.
 */
package amazon.ht2.mini.trails.cmd;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import amazon.ht2.mini.attocache.proxy.S3Server;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;

import org.apache.commons.io.FileUtils;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import testsupport.Fixtures;
import testsupport.Output;
import testsupport.StandIn;

/** Jobs on the installed tools environment: current platform, native caching, proxy servers. */
public class NativeCachingTest {
    /**
     * This is the shared directory where the cache process puts packages, outside any temporary
     * folder.
     */
    private static final File PACKAGES = new File("/opt/brazil-pkg-cache/packages");

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void printsTheCurrentPlatform() throws Exception {
        // The expected name follows the JVM architecture. For example, "amd64" contains "64" and
        // gives RHEL5_64, while any architecture without "64" gives RHEL5.
        String expected = System.getProperty("os.arch").contains("64") ? "RHEL5_64" : "RHEL5";
        assertEquals(expected + "\n", Output.of(() -> GetCurrentPlatform.main(new String[0])));
    }

    @Test
    public void cachesPackagesThroughTheCacheProcessAndPrintsTheirBuildDirectories() throws Exception {
        File master = tmp.newFolder("master");
        Fixtures.packageObjects(master, "NativeBar", "1.0.5.0");
        Fixtures.packageObjects(master, "Foo", "1.0.1.0");
        try (StandIn packageMaster = StandIn.start("package-master", master.getPath())) {
            File foo = Fixtures.workspace(tmp.newFolder("ws"), packageMaster.url(), "NativeBar", "");
            // Deleting NativeBar first means the first run must fetch it from the package master.
            FileUtils.deleteDirectory(new File(PACKAGES, "NativeBar"));
            String[] args = {foo.getPath(), "NativeBar-1.0,Baz-1.0"};
            // A cached package prints its flavor build directory in the shared package directory,
            // and the local Baz prints its workspace build directory. The lines come out in the
            // same order as the arguments.
            String bar = "/opt/brazil-pkg-cache/packages/NativeBar/NativeBar-1.0.5.0/RHEL5_64/DEV.STD.PTHREAD/build";
            String baz = new File(foo.getParentFile().getParentFile(), "build/Baz-1.0/build").getCanonicalPath();
            assertEquals(bar + "\n" + baz + "\n", Output.of(() -> MiniPackageCacher.main(args)));
            assertTrue(new File(bar, "lib/nativebar.jar").isFile());
            // Two levels up from the build directory is the platform directory, and the source
            // Config is cached under its generic-flavor/src.
            assertTrue(new File(bar, "../../generic-flavor/src/Config").isFile());

            // The second run finds the components cached and fetches no archive.
            for (File archive : master.listFiles((dir, name) -> name.endsWith(".tar"))) {
                assertTrue(archive.delete());
            }
            // The archives are gone, so getting the same output again shows that the run used the
            // components already cached.
            assertEquals(bar + "\n" + baz + "\n", Output.of(() -> MiniPackageCacher.main(args)));
        } finally {
            FileUtils.deleteDirectory(new File(PACKAGES, "NativeBar"));
        }
    }

    @Test
    public void storesAndReadsTheProxyServerList() throws Exception {
        // S3Server both writes and reads the server list at this fixed path, so the test deletes
        // the file before and after.
        Path config = Paths.get("/apollo/env/SDETools/var/s3proxy.config");
        Files.deleteIfExists(config);
        try {
            S3Server.storeServersInConfigFile(new String[] {"http://127.0.0.1:1/", "http://127.0.0.1:2/"});
            // The list is read back in the order it was stored, so index 1 is the second URL.
            assertEquals("http://127.0.0.1:2/", S3Server.readServersFromConfigFile()[1]);
            assertEquals(2, S3Server.readServersFromConfigFile().length);
        } finally {
            Files.deleteIfExists(config);
        }
    }
}
