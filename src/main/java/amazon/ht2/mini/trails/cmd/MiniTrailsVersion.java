/*
 * Prints each product version URI that the Boomerang library reports, one per line on standard
 * output.
 */
package amazon.ht2.mini.trails.cmd;

import amazon.boomerang.core.Boomerang;
import amazon.boomerang.core.ProductVersion;

import java.util.Iterator;
import java.util.List;

public final class MiniTrailsVersion {

    public static void main(String[] args) {

        // The header goes to standard error, so standard output holds only the URIs.
        System.err.println("MiniTrails Boomerang version information:");

        List productVersions = Boomerang.getProductVersions();
        for (Iterator i = productVersions.iterator(); i.hasNext();) {
            ProductVersion version = (ProductVersion) i.next();
            System.out.println(version.getProductVersionURI());
        }
    }
}
