/*
 * Checks product-version discovery and comparison. It lists the products declared on the classpath
 * with their version URIs and home pages, and it checks release notes against those products
 * through a recording log. It also checks that a mismatch reports the first field that differs and
 * that a version URI with too few fields is rejected. The assertions expect classpath copies of
 * boomerang at 1/0/0/1 and MiniTrails at 2/0/0/1.
 */
package amazon.boomerang.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import amazon.boomerang.util.VersionParser;
import amazon.ht2.mini.productinfo.BoomerangSupport;

import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

import testsupport.RecordingLog;

public class BoomerangTest {
    /**
     * Tests append four version fields to this prefix, so MINI + "2/0/0/1" names the classpath
     * copy of MiniTrails.
     */
    private static final String MINI = "boomerangV1:amazon/MiniTrails/";
    private static final String BOOMERANG = "boomerangV1:amazon/boomerang/1/0/0/1";

    @Test
    public void findsTheProductsDeclaredOnTheClasspath() {
        List<String> uris = new ArrayList<String>();
        for (ProductVersion version : Boomerang.getProductVersions()) {
            uris.add(version.getProductVersionURI().toString());
        }
        assertTrue(uris.toString(), uris.contains(BOOMERANG) && uris.contains(MINI + "2/0/0/1"));
        List<String> homePages = new ArrayList<String>();
        for (ProductInformation info : Boomerang.getProductInformation()) {
            homePages.add(info.getProductHomePageURL());
        }
        assertTrue(homePages.toString(), homePages.contains("http://boomerang.example/")
                && homePages.contains("http://minitrails.example/"));
    }

    @Test
    public void checkVersionLogsOlderNewerAndUpToDateProducts() {
        // The notes recommend 2/1/0/1, which is above the classpath 2/0/0/1, so the product is
        // logged as older.
        assertTrue(check(MINI + "2/1/0/1").contains("/MiniTrails/2/0/0/1 is older than the recommended version "
                + MINI + "2/1/0/1"));
        // With 1/9/0/1 the major versions differ (2 against 1), so the conflict is in the major
        // version and the classpath copy is the newer one.
        assertTrue(check(MINI + "1/9/0/1").contains("DIFFERENCE IN: Product Major Version Conflict"));
        assertTrue(check(MINI + "1/9/0/1").contains(" is newer than the recommended version " + MINI + "1/9/0/1"));
        // Both classpath versions appear among other text and indentation, so they are still
        // found, and the check logs no warning.
        String same = check("notes\n  " + MINI + "2/0/0/1\n" + BOOMERANG);
        assertTrue(same, same.contains("All products are up-to-date.") && !same.contains("WARN"));
        // Notes without any version URI give the warning and no up-to-date line.
        String none = check("no versions here");
        assertTrue(none, none.contains("WARN   Warning! No Product Versions found in release notes")
                && !none.contains("up-to-date"));
    }

    /**
     * Each call uses a fresh RecordingLog, so the returned text holds only this check's output.
     */
    private static String check(String releaseNotes) {
        RecordingLog log = new RecordingLog();
        BoomerangSupport.checkVersion(releaseNotes, log);
        return log.text();
    }

    @Test
    public void mismatchesReportTheFirstDifferingField() throws URISyntaxException {
        // Against 2/0/0/1 the major version matches and the minor version (1 against 0) differs
        // first, so the later fields 5 and 9 don't decide the type.
        VersionMismatch minor = Boomerang.getProductMismatches(MINI + "2/1/5/9").get(0);
        assertEquals(VersionMismatch.MINOR_VERSION_MISMATCH, minor.getMismatchType());
        // 2 against 10 compares as numbers, so the classpath copy is the older one.
        assertTrue(Boomerang.getProductMismatches(MINI + "10/0/0/1").get(0).getComparisonValue() < 0);
        // Build IDs that are not numbers compare as text: "1" sorts before "a".
        VersionMismatch build = Boomerang.getProductMismatches("boomerangV1:amazon/boomerang/1/0/0/a").get(0);
        assertEquals(VersionMismatch.BUILD_ID_MISMATCH, build.getMismatchType());
        assertTrue(build.getComparisonValue() < 0);
        // A product that isn't on the classpath yields no mismatches at all.
        assertTrue(Boomerang.getProductMismatches("boomerangV1:other/Thing/9/9/9/9").isEmpty());
    }

    @Test
    public void versionParserRejectsAUriWithoutSixFields() {
        try {
            // The trailing slash leaves the last field empty, so only five fields are given.
            VersionParser.parseReleaseNotes(MINI + "2/0/0/");
            fail("five fields were accepted");
        } catch (URISyntaxException e) {
            assertTrue(e.getMessage().contains("exactly six fields"));
        }
    }
}
