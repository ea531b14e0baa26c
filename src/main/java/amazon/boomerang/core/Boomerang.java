package amazon.boomerang.core;

import amazon.boomerang.util.ServiceFinder;
import amazon.boomerang.util.VersionParser;

import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Static entry points that discover the products declared on the classpath and compare them with
 * versions parsed from release notes.
 */
public class Boomerang {
    /**
     * Constructor is private because this class contains only static utility functions, so no instances should be
     * created
     */
    private Boomerang() {
    }

    /**
     * Return a List of all ProductInformation instances declared in this classpath
     *
     * @return A List of all ProductInformation instances declared in this classpath
     */
    public static List<ProductInformation> getProductInformation() {
        final ProductInformation[] info = ServiceFinder.findServices(ProductInformation.class, true);
        // Arrays.asList returns a fixed-size list backed by the array, so add and remove throw
        // UnsupportedOperationException.
        return Arrays.asList(info);
    }

    /**
     * Compares all ProductVersion instances declared in this class path with those that are declared in the given
     * string of release notes.  Returns a List containing VersionMismatch instances for products that are declared in
     * both the given release notes and the classpath which have at least one mismatched field.  A mismatch is only
     * recorded at the first field at which it is detected, so only one property (major version number, minor version
     * number, patch version number, or build ID) can mismatch for a given pair of products.
     *
     * @param releaseNotes Release notes to compare against
     * @return A list of VersionMismatches between this program and the given release notes
     * @throws URISyntaxException If any of the product release URIs in the given release notes cannot be parsed
     */
    public static List<VersionMismatch> getProductMismatches(final String releaseNotes) throws URISyntaxException {
        // Parse the other versions.
        final List<ProductVersion> otherVersions = VersionParser.parseReleaseNotes(releaseNotes);
        // Products are paired by organization and product name only. The version fields are not
        // part of the key.
        final Map<String, ProductVersion> otherVersionMap = createProductVersionMap(otherVersions);

        // Get the versions declared in this classpath
        final List<ProductVersion> theseVersions = getProductVersions();
        final Map<String, ProductVersion> theseVersionMap = createProductVersionMap(theseVersions);

        // In each mismatch, currentVersion is the classpath version and comparedVersion is the
        // release-notes version. A negative comparison value therefore means the classpath copy is
        // lower. The list order follows HashMap iteration and is unspecified.
        final List<VersionMismatch> mismatches = new ArrayList<VersionMismatch>();
        // Check to see if the products in the other map match any in this
        // map.
        for (final String key : otherVersionMap.keySet()) {
            // A product present on only one side is skipped and produces no mismatch.
            if (theseVersionMap.containsKey(key)) {
                //If we've found a product that's in both maps, get the mismatch...
                final VersionMismatch mismatch =
                        VersionMismatch.getMismatch(theseVersionMap.get(key), otherVersionMap.get(key));
                // getMismatch returns null when all four fields compare as equal.
                if (mismatch != null) {
                    //...and add it to the list of mismatches.
                    mismatches.add(mismatch);
                }
            }
        }
        return Collections.unmodifiableList(mismatches);
    }

    /**
     * Return a List of all ProductVersion instances declared in this classpath
     *
     * @return A List of all ProductVersion instances declared in this classpath
     */
    public static List<ProductVersion> getProductVersions() {
        final ProductVersion[] versions = ServiceFinder.findServices(ProductVersion.class, true);
        return Arrays.asList(versions);
    }

    /**
     * Main method for Boomerang, lists the version URIs of all products in this classpath
     *
     * @param args Arguments for command line Boomerang
     */

    public static void main(final String[] args) {
        System.out.println("Boomerang products declared in this classpath:");
        final List<ProductVersion> versions = getProductVersions();
        for (final ProductVersion version : versions) {
            System.out.println(version.getProductVersionURI());
        }
    }

    /**
     * Returns a map of ProductVersion instances, indexed by the key
     * "[organizationName]$[productName]"
     *
     * @param otherVersions The ProductVersion instances to index
     * @return A map of ProductVersion instances, indexed by the key
     * "[organizationName]$[productName]"
     */
    private static Map<String, ProductVersion> createProductVersionMap(final List<ProductVersion> otherVersions) {
        final Map<String, ProductVersion> results = new HashMap<String, ProductVersion>();

        for (final ProductVersion version : otherVersions) {
            // Example: organization "org" and product "tool" give the key "org$tool". When two
            // versions share a key, the later one in the list replaces the earlier.
            final String key = version.getOrganizationName() + "$" + version.getProductName();
            results.put(key, version);
        }

        return Collections.unmodifiableMap(results);
    }

}
