/*
 * Checks the Boomerang product versions on the classpath against the versions named in a
 * release-notes string, and fetches that release-notes string from BMDS. checkVersion logs a
 * framed report in three parts: the versions found on the classpath, the versions parsed from the
 * notes, and the mismatches between the two. A URISyntaxException from parsing is logged as a
 * warning rather than thrown. getBMDSReleaseNotes gives the text that MiniBootPath passes to
 * checkVersion.
 */
package amazon.ht2.mini.productinfo;

import amazon.boomerang.core.Boomerang;
import amazon.boomerang.core.ProductVersion;
import amazon.boomerang.core.VersionMismatch;
import amazon.boomerang.util.VersionParser;
import amazon.picobmds.BMDSClient;
import amazon.picobmds.BMDSClientException;
import amazon.resting.http.HttpUserAgent;

import java.net.URISyntaxException;
import java.util.Iterator;
import java.util.List;

import org.apache.commons.logging.Log;

public class BoomerangSupport {

    /**
     * The BMDS version set whose package version supplies the release notes in
     * getBMDSReleaseNotes.
     */
    private static final String DEFAULT_VERSION_SET = "live";

    /**
     * Only static helpers are offered, so no instance is ever made.
     */
    private BoomerangSupport() {
        // uninstantiable
    }

    public static void checkVersion(String releaseNotes, Log log) {
        if (log.isDebugEnabled()) {
            log.debug("Checking Boomerang Versions...");
        }

        if (log.isInfoEnabled()) {
            log.info("=======================================================");
            log.info("Checking For Product Updates using Boomerang library:");
        }
        log.info(" ");

        try {
            // Each list element is cast to ProductVersion below; an empty list only produces a
            // warning and does not stop the later steps.
            List currentProductVersions = Boomerang.getProductVersions();
            if (currentProductVersions.size() == 0) {
                String msg = "  Warning! No Product Versions found in this release.\n" +
                        "  There may be updates, but we don't know what to tell you.\n" +
                        "  Please ask the Product Administrator to update this release with " +
                        "product version and release notes.";
                log.warn(msg);
            } else if (log.isInfoEnabled()) {
                log.info("  Product Versions found in this classpath:");
                for (Iterator i = currentProductVersions.iterator(); i.hasNext();) {
                    ProductVersion v = (ProductVersion) i.next();
                    log.info("    " + v.getProductVersionURI());
                }
            }
            log.info(" ");

            // Uses the same release-notes string that getProductMismatches reads below; a
            // URISyntaxException from either call skips the rest of the report and goes to the
            // catch block.
            List notesProductVersions = VersionParser.parseReleaseNotes(releaseNotes);
            if (notesProductVersions.size() == 0) {
                String msg = "  Warning! No Product Versions found in release notes specified by the update site.\n" +
                        "  There may be updates, but we don't know what to tell you.\n" +
                        "  Please ask the Product Administrator to update the product version and release notes.";
                log.warn(msg);
            } else {
                if (log.isInfoEnabled()) {
                    log.info("  Product Versions found in release notes of current version:");
                    for (Iterator i = notesProductVersions.iterator(); i.hasNext();) {
                        ProductVersion v = (ProductVersion) i.next();
                        log.info("    " + v.getProductVersionURI());
                    }
                }
            }
            log.info(" ");

            List mismatches = Boomerang.getProductMismatches(releaseNotes);
            // Reports "up-to-date" only when neither list was empty; for example, with 2 classpath
            // versions, 0 parsed versions and no mismatches, nothing is logged here beyond the
            // earlier warning.
            if (mismatches.size() == 0 && currentProductVersions.size() > 0 && notesProductVersions.size() > 0) {
                log.info("  All products are up-to-date.");
            } else if (mismatches.size() > 0) {
                // When WARN is disabled the whole mismatch report, including the upgrade advice,
                // is skipped.
                if (log.isWarnEnabled()) {
                    log.warn("  Warning! Product Version Mismatches found:");
                    for (Iterator i = mismatches.iterator(); i.hasNext();) {
                        VersionMismatch mismatch = (VersionMismatch) i.next();
                        StringBuffer sb = new StringBuffer();
                        sb.append("  - DIFFERENCE IN: ");
                        sb.append(mismatch.getMismatchType().getVersionFieldMismatch());
                        sb.append("\n");
                        sb.append("    This version: ");
                        sb.append(mismatch.getCurrentVersion().getProductVersionURI());
                        // A negative comparison value gives the "older" wording; any other value
                        // gives "newer".
                        if (mismatch.getComparisonValue() < 0) {
                            sb.append(" is older than the recommended version ");
                        } else {
                            sb.append(" is newer than the recommended version ");
                        }
                        sb.append(mismatch.getComparedVersion().getProductVersionURI());
                        log.warn(sb.toString());
                    }
                    log.warn("  Please consider upgrading the product versions that you are using.");
                }
            }
        } catch (URISyntaxException ex) {
            log.warn("Error while parsing release notes: " + ex.getMessage(), ex);
        }

        if (log.isInfoEnabled()) {
            log.info("=======================================================");
        }
    }


    /**
     * Builds a user agent keyed by package name and major version, then asks BMDS for that
     * package's version in the "live" set and returns its release notes; a BMDSClientException
     * reaches the caller, which MiniBootPath catches to turn version checking off.
     */
    public static String getBMDSReleaseNotes(String packageName, String majorVersion, Log log) throws BMDSClientException {
        HttpUserAgent httpUserAgent = HttpUserAgent.getInstance(packageName, majorVersion);
        BMDSClient client = new BMDSClient.Builder().setUserAgent(httpUserAgent).getBMDSClient();
        return client.getPackageVersionByVersionSet(packageName, majorVersion, DEFAULT_VERSION_SET, log).getReleaseNotes();
    }
}
