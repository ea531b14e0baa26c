/*
 * Tests the package cachers that talk to the brazil-package-cache process. One is this package's
 * BrazilPackageCacher, run over a single process and over a pool; the other is the attocache
 * cacher used by the workspace. The attocache process runner is also called directly. Several
 * tests replace the process with a short script whose answers are given as arguments; these
 * scripts answer each time they read an empty line and end each answer with an empty line. Each
 * answer is a JSON object with either a result or an error. Tests that cache real packages write
 * into the shared package directory, and they delete their package folder before and after.
 */
package com.amazon.brazil.pkgcacher;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import amazon.ht2.mini.mom.BrazilFlavorType;
import amazon.ht2.mini.mom.BrazilPackageRelease;
import amazon.ht2.mini.mom.BrazilPlatformType;
import amazon.ht2.mini.trails.core.TrailsException;

import com.amazon.brazil.common.Flavor;
import com.amazon.brazil.common.PackageFullVersion;
import com.amazon.brazil.common.Platform;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.util.Arrays;
import java.util.Collections;

import org.apache.commons.io.FileUtils;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import testsupport.Fixtures;
import testsupport.Output;
import testsupport.RecordingLog;
import testsupport.StandIn;

/** Both cachers that drive the brazil-package-cache process. */
public class BrazilPackageCacherTest {
    /** A cache process that gives its arguments, one by one, as the answers to its requests. */
    private static final String FAKE = "import sys\nanswers = sys.argv[1:]\n"
            + "for line in sys.stdin:\n    if not line.strip() and answers:\n        print(answers.pop(0) + '\\n', flush=True)\n";
    /**
     * This is where the real cache process unpacks packages, so the tests that fill it must clean
     * it themselves.
     */
    private static final File PACKAGES = new File("/opt/brazil-pkg-cache/packages");

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void cachesThroughOneProcessAndThroughAPool() throws Exception {
        File master = tmp.newFolder("master");
        Fixtures.packageObjects(master, "ProcessPkg", "1.0.5.0");
        Fixtures.packageObjects(master, "PoolPkg", "1.0.5.0");
        try (StandIn packageMaster = StandIn.start("package-master", master.getPath())) {
            // The same checks run over both backends, one a single cache process and one a pool.
            BrazilPackageCacher overProcess = new BrazilPackageCacher(new BrazilPackageCacheProcess());
            BrazilPackageCacher overPool = new BrazilPackageCacher(new BrazilPackageCacheProcessPool(2, null));
            for (BrazilPackageCacher cacher : Arrays.asList(overProcess, overPool)) {
                // Each backend gets its own package, so the pool run cannot find files the process
                // run left behind.
                String name = (cacher == overProcess) ? "ProcessPkg" : "PoolPkg";
                FileUtils.deleteDirectory(new File(PACKAGES, name));
                cacher.setS3url(packageMaster.url().toString());
                PackageFullVersion pv = PackageFullVersion.fromNameMVAndFullVersion(name + "-1.0", "1.0.5.0");
                String base = "/opt/brazil-pkg-cache/packages/" + name + "/" + name + "-1.0.5.0/RHEL5_64/";
                // The package Config is cached under generic-flavor/src in the platform directory,
                // and the call returns the file itself.
                assertEquals(new File(base + "generic-flavor/src/Config"), cacher.cachePackageConfig(pv, Platform.RHEL5_64));
                Flavor flavor = Flavor.fromString("DEV.STD.PTHREAD");
                // The names are sorted before comparing because the test does not rely on the
                // order the cacher returns.
                assertEquals(Arrays.asList("bin", "lib", "private", "share"), cacher.getPackageComponentNames(
                        pv, Platform.RHEL5_64, flavor).stream().sorted().toList());
                // Only lib and bin are requested, and the call returns the flavor directory, with
                // components under its build folder.
                File flavorDir = cacher.cachePackageComponents(pv, Platform.RHEL5_64, flavor, Arrays.asList("lib", "bin"));
                assertTrue(new File(flavorDir, "build/lib/" + name.toLowerCase() + ".jar").isFile());
                // The run file keeps its execute permission when it is cached.
                assertTrue(new File(flavorDir, "build/bin/run").canExecute());
                // cachePackageSource returns the directory holding the package sources, where
                // Main.java is found.
                assertEquals("class Main {}", Files.readString(
                        new File(cacher.cachePackageSource(pv, Platform.RHEL5_64), "Main.java").toPath()));
                FileUtils.deleteDirectory(new File(PACKAGES, name));
            }
        }
    }

    @Test
    public void sampleRequestsGetTwoAnswers() throws Exception {
        // Run with no arguments, main sends sample requests and prints whether the process is
        // available, followed by the answers. One answer is a URLError and one is a result of "0".
        String printed = Output.of(() -> amazon.ht2.mini.attocache.BrazilPackageCacheProcess.main(new String[0]));
        assertTrue(printed, printed.startsWith("Is available: true\n"));
        assertTrue(printed, printed.contains("\"error\": \"URLError") && printed.contains("\"result\": \"0\""));
    }

    /** Waits until the children of this JVM whose command line ends with the given text have died. */
    private static void awaitDeath(String commandLineEnd, boolean kill) {
        // Children are matched on the end of their full command line. If the platform reports no
        // command line, nothing matches and the method returns at once. With kill false it only
        // waits for the child to exit by itself.
        ProcessHandle.current().children().filter(p -> p.info().commandLine().orElse("").endsWith(commandLineEnd))
                .forEach(p -> {
                    if (kill) {
                        p.destroy();
                    }
                    p.onExit().join();
                });
    }

    @Test
    public void aCacheProcessThatDiedIsStartedAgain() throws Exception {
        File dir = tmp.getRoot();
        // The script reads two lines, answers once and then exits. Because "answer-once" fills $0,
        // the result it gives is $1, the temporary folder path.
        BrazilPackageCacher cacher = new BrazilPackageCacher(new BrazilPackageCacheProcess(new String[] {"sh", "-c",
                "read r; read r; echo \"{\\\"result\\\": \\\"$1\\\"}\"; echo", "answer-once", dir.getPath()}));
        PackageFullVersion pv = PackageFullVersion.fromNameMVAndFullVersion("Foo-1.0", "1.0.5.0");
        // The process dies after its single answer, so the second call only succeeds if the cacher
        // starts a new process.
        for (int i = 0; i < 2; i++) {
            assertEquals(dir, cacher.cachePackageConfig(pv, Platform.RHEL5_64));
            // The process is awaited so the next call finds it dead and not just about to exit.
            awaitDeath(dir.getPath(), false);
        }
        // This asks about a package that does not exist, and any answer with a result field is
        // accepted.
        String request = "{\"method\": \"PackageCache.arePackageComponentsCached\", \"params\": [{\"packageName\": \"Nope\","
                + " \"packageVersion\": \"1.0\", \"platform\": \"RHEL5_64\", \"flavor\": \"X\", \"components\": []}]}";
        try {
            for (int i = 0; i < 2; i++) {
                // Each pass kills the real cache process after its answer, so the second pass
                // shows that exec starts the process again.
                assertTrue(amazon.ht2.mini.attocache.BrazilPackageCacheProcess.exec(request).contains("\"result\""));
                awaitDeath("bin/brazil-package-cache", true);
            }
        } finally {
            // Destroying the process here keeps it from outliving the test.
            amazon.ht2.mini.attocache.BrazilPackageCacheProcess.destroyProcess();
        }
    }

    /**
     * Runs one cachePackageComponents call against the FAKE script, which gives answer as its only
     * reply, and returns the resulting CachingException message.
     */
    private static String failure(PackageFullVersion pv, String answer) {
        BrazilPackageCacher cacher = new BrazilPackageCacher(new BrazilPackageCacheProcess(
                new String[] {"python3", "-c", FAKE, answer}));
        try {
            cacher.cachePackageComponents(pv, Platform.RHEL5_64, Flavor.GENERIC_FLAVOR, Collections.singleton("src"));
        } catch (CachingException e) {
            return e.getMessage();
        }
        throw new AssertionError("no failure for " + answer);
    }

    @Test
    public void errorAnswersBecomeCachingExceptions() {
        PackageFullVersion pv = PackageFullVersion.fromNameMVAndFullVersion("Foo-1.0", "1.0.5.0");
        // The error field's text becomes the exception message unchanged.
        assertEquals("no such package", failure(pv, "{\"error\": \"no such package\"}"));
        // A line that is not JSON is reported together with its raw text.
        assertEquals("Unexpected result from brazil-package-cache: oops", failure(pv, "oops"));
        // A result that names a missing directory fails, and the message ends with the requested
        // components and that path.
        assertTrue(failure(pv, "{\"result\": \"/no/such/dir\"}").endsWith("components=[src]: /no/such/dir"));
    }

    @Test
    public void theWorkspaceCacherReportsErrorsAndToleratesAnOldProcess() throws Exception {
        // The installed cache command is overwritten with a script that answers in order with the
        // five strings added to its arguments. The finally block restores it from the stub copy.
        Path bpc = Paths.get("/apollo/env/SDETools/bin/brazil-package-cache");
        BrazilPackageRelease release = BrazilPackageRelease.getInstance("Foo", "1.0.5.0");
        BrazilPlatformType platform = BrazilPlatformType.valueOf("RHEL5_64");
        amazon.ht2.mini.attocache.BrazilPackageCacher cacher = new amazon.ht2.mini.attocache.BrazilPackageCacher();
        String[] messages = new String[3];
        try {
            // The first three answers go to the three cacheConfig calls, and the last two are left
            // for isPackageCached.
            Files.writeString(bpc, "#!/usr/bin/env python3\nimport sys\nsys.argv += ['{\"error\": \"no such package\"}',"
                    + " 'oops', '{\"result\": \"/no/such/Config\"}', '{\"result\": [\"lib\"]}',"
                    + " '{\"error\": \"InvalidInput: no method arePackageComponentsCached\"}']\n" + FAKE);
            // Killing any running process makes the next call start the new script instead of
            // reusing an old process.
            amazon.ht2.mini.attocache.BrazilPackageCacheProcess.destroyProcess();
            for (int i = 0; i < messages.length; i++) {
                try {
                    cacher.cacheConfig(release, platform, null, new RecordingLog());
                } catch (TrailsException e) {
                    messages[i] = e.getMessage();
                }
            }
            RecordingLog log = new RecordingLog();
            // A process without arePackageComponentsCached makes isPackageCached log that fact and
            // return false instead of throwing.
            assertEquals(false, cacher.isPackageCached(release, platform, BrazilFlavorType.valueOf("DEV.STD.PTHREAD"), null, log));
            assertTrue(log.text(), log.text().contains("is missing the method 'arePackageComponentsCached'"));
        } finally {
            amazon.ht2.mini.attocache.BrazilPackageCacheProcess.destroyProcess();
            Files.copy(Paths.get("stubs/brazil-package-cache"), bpc, StandardCopyOption.REPLACE_EXISTING);
        }
        // The error text is passed through, an answer that cannot be parsed is wrapped as a read
        // failure, and a Config path that does not exist is reported as a caching failure.
        assertEquals(Arrays.asList("no such package", "Failed to read result from brazil-package-cache: oops",
                "Failed to cache Config file: /no/such/Config"), Arrays.asList(messages));
    }
}
