package amazon.boomerang.core;

import java.net.URI;

/**
 * ProductVersionImpl.compareTo orders only versions of the same organization and product. For
 * anything else it throws IllegalArgumentException. The version fields are strings, and they
 * compare numerically only when both sides parse as long.
 */
public interface ProductVersion extends Comparable<ProductVersion> {

    /////////////////////////
    // Interface Functions //
    /////////////////////////

    /**
     * Returns the build ID of the product
     *
     * @return The build ID of the product
     */
    public abstract String getBuildID();

    /**
     * Returns the product's major version
     *
     * @return The product's major version
     */
    public abstract String getMajorVersion();

    /**
     * Returns the product's minor version
     *
     * @return The product's minor version
     */
    public abstract String getMinorVersion();

    /**
     * Returns the organization name for the product (such as 'amazon'), which should be globally unique
     *
     * @return The organization name for the product (such as 'amazon'), which should be globally unique
     */
    public abstract String getOrganizationName();

    /**
     * Returns the product's patch version
     *
     * @return The product's patch version
     */
    public abstract String getPatchVersion();

    /**
     * Returns the product name for this product (such as 'boomerang'), which should be globally unique
     *
     * @return The product name for this product (such as 'boomerang'), which should be globally unique
     */
    public abstract String getProductName();

    /**
     * Returns the product URI, composed of Organization, Product, Major, Minor, Patch, and BuildID.
     *
     * @return The product URI, composed of Organization, Product, Major, Minor, Patch, and BuildID.
     */
    public abstract URI getProductVersionURI();

}
