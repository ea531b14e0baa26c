package com.amazon.brazil.pkgcacher.impl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import amazon.ht2.mini.attocache.BrazilJavaPackageCacher;
import amazon.ht2.mini.mom.BrazilFlavorType;
import amazon.ht2.mini.mom.BrazilPackageIdentifier;
import amazon.ht2.mini.mom.BrazilPackageRelease;
import amazon.ht2.mini.mom.BrazilPlatformType;
import amazon.ht2.mini.mom.BrazilVersionSet;
import amazon.ht2.mini.trails.core.PackageCacher;
import amazon.ht2.mini.trails.core.WorkspaceConfigurator;

import com.amazon.brazil.common.Flavor;
import com.amazon.brazil.common.PackageFullVersion;
import com.amazon.brazil.common.Platform;
import com.amazon.brazil.pkgcacher.CachingException;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.HashMap;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;
import java.util.jar.JarOutputStream;
import java.util.zip.GZIPOutputStream;

import org.apache.commons.compress.java.util.jar.Pack200;
import org.apache.commons.logging.Log;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import testsupport.Fixtures;
import testsupport.RecordingLog;
import testsupport.StandIn;

public class JavaPackageCacherTest {
    /**
     * These values match the names that packageObjects writes, so direct JavaPackageCacher calls
     * find the Config, the component list and the tars by the same name prefix.
     */
    private static final PackageFullVersion PV = PackageFullVersion.fromNameMVAndFullVersion("Bar-1.0", "1.0.5.0");
    private static final Flavor FLAVOR = Flavor.fromString("DEV.STD.PTHREAD");

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private File master;
    private StandIn packageMaster;
    private String userHome;

    @Before
    public void startPackageMaster() throws Exception {
        master = tmp.newFolder("master");
        Fixtures.packageObjects(master, "Bar", "1.0.5.0");
        packageMaster = StandIn.start("package-master", master.getPath());
        userHome = System.getProperty("user.home");
        // Both pkg and the cache directory handed to the cacher read the property again, so they
        // follow the redirect into the temporary home.
        System.setProperty("user.home", tmp.newFolder("home").getPath());
    }

    @After
    public void stopPackageMaster() {
        // @After runs even when a test fails, so this process-wide property never leaks into later
        // tests in the same JVM.
        System.setProperty("user.home", userHome);
        packageMaster.close();
    }

    private File pkg(String path) {
        return new File(System.getProperty("user.home"), "brazil-cache/pkg/RHEL5_64/Bar/1.0.5.0/" + path);
    }

    @Test
    public void cachesConfigComponentsAndSourceThroughPackageCacher() throws Exception {
        PackageCacher cacher = PackageCacher.getInstance(new BrazilJavaPackageCacher(packageMaster.url()));
        BrazilPackageRelease release = BrazilPackageRelease.getInstance(BrazilPackageIdentifier.getInstance("Bar-1.0"), "1.0.5.0");
        BrazilPlatformType platform = BrazilPlatformType.valueOf("RHEL5_64");
        Log log = new RecordingLog();
        File cache = new File(System.getProperty("user.home"), "brazil-cache");
        cacher.cacheConfigFile(release, platform, pkg("Config"), log);
        cacher.cachePackageBuildArtifacts(release, platform, BrazilFlavorType.valueOf("DEV.STD.PTHREAD"), cache, log);
        cacher.cachePackageSource(release, platform, cache, log);

        assertTrue(Files.readString(pkg("Config").toPath()).startsWith("package.Bar"));
        assertEquals("jar of Bar", Files.readString(pkg("DEV.STD.PTHREAD/lib/bar.jar").toPath()));
        assertTrue(pkg("DEV.STD.PTHREAD/bin/run").canExecute());
        assertTrue(pkg("DEV.STD.PTHREAD/share/doc").isFile());
        // The master's component list names private, yet this path through the facade is expected
        // to leave it uncached.
        assertFalse(pkg("DEV.STD.PTHREAD/private").exists());
        assertTrue(pkg("generic-flavor/src/Main.java").isFile());
    }

    private JavaPackageCacher javaCacher(StringWriter log) throws Exception {
        // The PrintWriter flushes on each println, so a test can read what was logged through the
        // StringWriter straight after a call.
        return new JavaPackageCacher(null, new PrintWriter(log, true), packageMaster.url());
    }

    @Test
    public void entriesOutsideTheComponentAreSkipped() throws Exception {
        // Replaces the lib tar. ok.jar lies inside the lib component, other/x lies outside it, and
        // lib/../../escape climbs out of the flavor directory. Only ok.jar is expected to be
        // written.
        Fixtures.tar(new File(master, "Bar-1.0.5.0-RHEL5_64-DEV.STD.PTHREAD-lib.tar"), 0644,
                "lib/ok.jar", "ok", "other/x", "x", "lib/../../escape", "bad");
        File lib = javaCacher(new StringWriter()).cachePackageComponents(PV, Platform.RHEL5_64, FLAVOR, Arrays.asList("lib"));
        assertTrue(new File(lib, "lib/ok.jar").isFile());
        assertEquals(Arrays.asList("ok.jar"), Arrays.asList(new File(lib, "lib").list()));
        // The returned file is the flavor directory, and lib/../../escape normalises to ../escape
        // from it, so the escape is checked both in it and in its parent.
        assertFalse(new File(lib, "escape").exists() || new File(lib.getParentFile(), "escape").exists());
    }

    @Test
    public void decompressesWhatTheCompressLogNamesAndGunzipsOtherwise() throws Exception {
        File jar = tmp.newFile("plain.jar");
        try (JarOutputStream out = new JarOutputStream(new FileOutputStream(jar))) {
            out.putNextEntry(new JarEntry("data.txt"));
            out.write("in the jar".getBytes());
        }
        // Packs the jar with the commons-compress Pack200; the cacher is expected to unpack it
        // back into a jar that still holds data.txt.
        ByteArrayOutputStream packed = new ByteArrayOutputStream();
        try (JarFile in = new JarFile(jar)) {
            Pack200.newPacker().pack(in, packed);
        }
        // The compress log marks a.jar as pack200 and b.txt as gzip. Binary bytes travel as
        // ISO-8859-1 strings because Fixtures.tar turns each character back into exactly one byte.
        Fixtures.tar(new File(master, "Bar-1.0.5.0-RHEL5_64-DEV.STD.PTHREAD-lib.tar"), 0644,
                "lib/brazil-compress-log", "{\"compressed-files\": {\"a.jar\": {\"format\": \"pack200\"},"
                        + " \"b.txt\": {\"format\": \"gzip\"}}}",
                "lib/a.jar", new String(packed.toByteArray(), "ISO-8859-1"), "lib/b.txt", gzip("gzipped"));
        // bin has no compress log, so notes.txt.gz is expected to be gunzipped by its suffix into
        // notes.txt. The "->tool" text makes a symbolic-link entry, and mode 0755 makes tool
        // executable.
        Fixtures.tar(new File(master, "Bar-1.0.5.0-RHEL5_64-DEV.STD.PTHREAD-bin.tar"), 0755,
                "bin/tool", "#!/bin/sh\n", "bin/tool-link", "->tool", "bin/notes.txt.gz", gzip("notes"));
        StringWriter log = new StringWriter();
        File flavor = javaCacher(log).cachePackageComponents(PV, Platform.RHEL5_64, FLAVOR, Arrays.asList("lib", "bin"));

        try (JarFile unpacked = new JarFile(new File(flavor, "lib/a.jar"))) {
            assertTrue(unpacked.getEntry("data.txt") != null);
        }
        assertEquals("gzipped", Files.readString(new File(flavor, "lib/b.txt").toPath()));
        assertFalse(new File(flavor, "lib/brazil-compress-log").exists());
        assertEquals("notes", Files.readString(new File(flavor, "bin/notes.txt").toPath()));
        assertTrue(new File(flavor, "bin/tool").canExecute());
        assertEquals("tool", Files.readSymbolicLink(new File(flavor, "bin/tool-link").toPath()).toString());
        // The log is expected to record the cached component as
        // platform/package/version/flavor/component.
        assertTrue(log.toString(), log.toString().contains("cached(RHEL5_64/Bar/1.0.5.0/DEV.STD.PTHREAD/bin)"));

        // A compress log naming an unknown format must fail the whole call, with a
        // CachingException whose cause names the format.
        Fixtures.tar(new File(master, "Bar-1.0.5.0-RHEL5_64-DEV.STD.PTHREAD-share.tar"), 0644,
                "share/brazil-compress-log", "{\"compressed-files\": {\"c\": {\"format\": \"zstd\"}}}", "share/c", "c");
        try {
            javaCacher(log).cachePackageComponents(PV, Platform.RHEL5_64, FLAVOR, Arrays.asList("share"));
            fail("an unknown format was accepted");
        } catch (CachingException e) {
            assertTrue(e.getCause().getMessage(), e.getCause().getMessage().startsWith("Unknown format 'zstd'"));
        }
    }

    /**
     * Returns the gzip bytes as one ISO-8859-1 character per byte, which Fixtures.tar decodes back
     * into the same bytes.
     */
    private static String gzip(String text) throws Exception {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (GZIPOutputStream out = new GZIPOutputStream(bytes)) {
            out.write(text.getBytes());
        }
        return new String(bytes.toByteArray(), "ISO-8859-1");
    }

    /**
     * The test thread holds an exclusive lock on the Config entry while a second thread asks for a
     * shared lock on it. After 500 ms that thread must still be blocked, and once the held lock is
     * closed it must finish without error.
     */
    @Test
    public void anEntryLockedByAnotherThreadIsWaitedFor() throws Exception {
        PrintWriter log = new PrintWriter(new StringWriter());
        ConfigEntry held = new ConfigEntry(tmp.getRoot(), PV, Platform.RHEL5_64);
        held.exclusiveLock(log);
        // A one-element array lets the lambda record a throwable, because locals captured by a
        // lambda must be effectively final.
        Throwable[] failure = new Throwable[1];
        Thread other = new Thread(() -> {
            ConfigEntry entry = new ConfigEntry(tmp.getRoot(), PV, Platform.RHEL5_64);
            try {
                entry.sharedLock(log);
            } catch (Throwable e) {
                failure[0] = e;
            } finally {
                // Closing in finally releases this thread's lock even when sharedLock throws.
                entry.close(log);
            }
        });
        other.start();
        other.join(500);
        assertTrue("the second lock did not wait: " + failure[0], other.isAlive());
        held.close(log);
        other.join();
        assertNull(failure[0]);
    }

    @Test
    public void aCachedEntryIsNotFetchedAgainAndAMissingOneNamesThePackage() throws Exception {
        JavaPackageCacher cacher = javaCacher(new StringWriter());
        File config = cacher.cachePackageConfig(PV, Platform.RHEL5_64);
        // The TreeSet sorts the names, so the check does not depend on the order in which the
        // component list is returned.
        assertEquals(Arrays.asList("bin", "lib", "private", "share"),
                new java.util.TreeSet<String>(cacher.getPackageComponentNames(PV, Platform.RHEL5_64, FLAVOR)).stream().toList());
        // With the master copy gone, the second call can only succeed by returning the entry it
        // already cached.
        assertTrue(new File(master, "Bar-1.0.5.0-RHEL5_64-Config").delete());
        assertEquals(config, cacher.cachePackageConfig(PV, Platform.RHEL5_64));
        try {
            cacher.cachePackageConfig(PackageFullVersion.fromNameMVAndFullVersion("Nope-1.0", "1.0.1.1"), Platform.RHEL5_64);
            fail("a missing package was cached");
        } catch (CachingException e) {
            // The message names both the package version and the master object that could not be
            // fetched.
            assertEquals("Failed to cache Nope-1.0.1.1 (Nope-1.0.1.1-RHEL5_64-Config)", e.getMessage());
        }
    }

    @Test
    public void frugalCachingOnWindowsTakesOnlyBinAndLib() throws Exception {
        BrazilVersionSet versionSet = BrazilVersionSet.getInstance("live", new HashMap<String, String>(), null,
                packageMaster.url().toString());
        // With the OS name "Windows 10", the configurator's cacher is expected to fetch only bin
        // and lib out of the four listed components.
        PackageCacher cacher = WorkspaceConfigurator.getPackageCacher("Windows 10", new RecordingLog(), versionSet);
        cacher.cachePackageBuildArtifacts(BrazilPackageRelease.getInstance("Bar", "1.0.5.0"),
                BrazilPlatformType.valueOf("RHEL5_64"), BrazilFlavorType.valueOf("DEV.STD.PTHREAD"),
                new File(System.getProperty("user.home"), "brazil-cache"), new RecordingLog());
        assertEquals(Arrays.asList("bin", "lib"), new java.util.TreeSet<String>(
                Arrays.asList(pkg("DEV.STD.PTHREAD").list())).stream().toList());
    }
}
