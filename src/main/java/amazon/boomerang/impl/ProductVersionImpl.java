package amazon.boomerang.impl;

import amazon.boomerang.core.ProductVersion;
import amazon.boomerang.core.VersionMismatch;

import java.net.URI;
import java.net.URISyntaxException;
import java.util.ResourceBundle;

import org.apache.commons.lang.builder.HashCodeBuilder;

/**
 * Immutable version of one product, identified by organization and product name. All six fields
 * are kept as strings. Ordering parses them as longs where it can.
 */
public class ProductVersionImpl implements ProductVersion {

    /**
     * The build ID for the product; this could be a Subversion revision
     * or an internal build ID
     */
    private final String buildID;
    /**
     * The major version for the product, which is updated when a compatibility
     * change is made to the product
     */
    private final String majorVersion;
    /**
     * The minor version for the product, which is updated when a new feature
     * is added to the product
     */
    private final String minorVersion;
    /**
     * The organization for this product.
     */
    private final String organizationName;
    /**
     * The patch version for the product, which is usually updated when a bug
     * is found or refactored in the product
     */
    private final String patchVersion;
    /**
     * The product's name, which should be globally unique
     */
    private final String productName;

    /**
     * Create a new ProductVersion with the given properties
     *
     * @param organizationName The product's organization; this is globally unique
     * @param productName      The product name; this is unique within an organization
     * @param majorVersion     The product's major version, incremented when a compatibility
     *                         change is made to the product
     * @param minorVersion     The product's minor version, incremented when a new feature
     *                         is added
     * @param patchVersion     The product's patch version, incremented when a bug is found
     *                         or a security hole is patched
     * @param buildID          The build ID for the release
     */
    private ProductVersionImpl(final String organizationName, final String productName, final String majorVersion, final String minorVersion, final String patchVersion, final String buildID) {
        super();
        this.organizationName = organizationName;
        this.productName = productName;
        this.majorVersion = majorVersion;
        this.minorVersion = minorVersion;
        this.patchVersion = patchVersion;
        this.buildID = buildID;
    }

    /////////////////////////
    // Static Constructors //
    /////////////////////////

    /**
     * Create a new ProductVersion instance with the values in the given resource bundle.
     *
     * @param bundle Bundle with product version information
     * @return A new ProductVersion instance with the values in the given resource bundle.
     */
    public static ProductVersion createInstance(final ResourceBundle bundle) {
        // Each of the six keys must be present, otherwise getString throws
        // MissingResourceException. No value is validated here.
        return(new ProductVersionImpl(
                bundle.getString("boomerang.product.version.organization.name"),
                bundle.getString("boomerang.product.version.product.name"),
                bundle.getString("boomerang.product.version.major.version"),
                bundle.getString("boomerang.product.version.minor.version"),
                bundle.getString("boomerang.product.version.patch.version"),
                bundle.getString("boomerang.product.version.build.id")));
    }

    /**
     * Create a new ProductVersion instance with the given values.
     *
     * @param organizationName The product's organization name
     * @param productName      The product's name
     * @param majorVersion     The product's major version number
     * @param minorVersion     The product's minor version number
     * @param patchVersion     The product's patch version number
     * @param buildID          The product's build ID
     * @return A new ProductVersion instance with the given values.
     */
    public static ProductVersion createInstance(final String organizationName, final String productName,
            final String majorVersion, final String minorVersion, final String patchVersion, final String buildID) {
        // Nothing is checked here. A null field is accepted, but it makes equals and compareTo
        // throw NullPointerException later.
        return(new ProductVersionImpl(organizationName, productName, majorVersion, minorVersion, patchVersion, buildID));
    }

    /////////////////////////
    // Interface Functions //
    /////////////////////////

    /**
     * {@inheritDoc}
     */
    @Override
    public int compareTo(final ProductVersion other) {
        // Throws IllegalArgumentException when the organization or product differs, so sorting a
        // list that mixes products fails.
        return(VersionMismatch.compareVersions(this, other));
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public boolean equals(final Object obj) {

        // Accepts any ProductVersion, not only this class, so an instance equals a delegating
        // wrapper with the same six fields. A null argument yields false.
        if (!(obj instanceof ProductVersion)) {
            return(false);
        }

        final ProductVersion otherProduct = (ProductVersion) obj;
        // Exact, case-sensitive string comparison on all six fields.
        return(organizationName.equals(otherProduct.getOrganizationName())
                && productName.equals(otherProduct.getProductName())
                && majorVersion.equals(otherProduct.getMajorVersion())
                && minorVersion.equals(otherProduct.getMinorVersion())
                && patchVersion.equals(otherProduct.getPatchVersion())
                && buildID.equals(otherProduct.getBuildID()));
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public String getBuildID() {
        return(buildID);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public String getMajorVersion() {
        return(majorVersion);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public String getMinorVersion() {
        return(minorVersion);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public String getOrganizationName() {
        return(organizationName);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public String getPatchVersion() {
        return(patchVersion);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public String getProductName() {
        return(productName);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public URI getProductVersionURI() {
        // Example: org, tool, 1, 2, 3 and 456 give boomerangV1:org/tool/1/2/3/456. Fields are
        // inserted without escaping, so a "/" inside one of them shifts the path segments.
        final StringBuilder uriBuilder = new StringBuilder();
        uriBuilder.append("boomerangV1:");
        uriBuilder.append(getOrganizationName());
        uriBuilder.append("/");
        uriBuilder.append(getProductName());
        uriBuilder.append("/");
        uriBuilder.append(getMajorVersion());
        uriBuilder.append("/");
        uriBuilder.append(getMinorVersion());
        uriBuilder.append("/");
        uriBuilder.append(getPatchVersion());
        uriBuilder.append("/");
        uriBuilder.append(getBuildID());

        try {
            return(new URI(uriBuilder.toString()));
        } catch (final URISyntaxException e) {
            // A field containing a character not allowed in a URI, such as a space, surfaces here
            // as an unchecked exception.
            throw new RuntimeException("Error while creating product release URI!", e);
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public int hashCode() {
        // Uses the same six fields as equals, so equal instances hash alike, and null fields are
        // tolerated. HashCodeBuilder requires both seed numbers to be odd.
        return(new HashCodeBuilder(17, 37).append(organizationName).append(productName).append(majorVersion).append(minorVersion).append(patchVersion).append(buildID).toHashCode());
    }

}
