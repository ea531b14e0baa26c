package amazon.boomerang.impl;

import amazon.boomerang.core.ProductInformation;

import java.util.ResourceBundle;

/**
 * Immutable set of eight product URLs. The values are stored as given, and nothing checks that
 * they are non-null or well-formed.
 */
public class ProductInformationImpl implements ProductInformation {

    /**
     * The URL to the emergent issues feed for this product
     */
    private final String emergentIssuesFeedURL;
    /**
     * The URL to the Error Quick Listing (ErQuiLi) for this product
     */
    private final String errorQuickListURL;
    /**
     * The FAQ URL for this product.
     */
    private final String faqURL;
    /**
     * The home page for this product.
     */
    private final String homePageURL;
    /**
     * The release notes URL for this product.
     */
    private final String releaseNotesURL;
    /**
     * The support forum for this product.
     */
    private final String supportForumURL;
    /**
     * The support policy for this product.
     */
    private final String supportPolicyURL;
    /**
     * The URL to the update feed for this product
     */
    private final String updateFeedURL;

    /**
     * Create a new ProductInformation with the given properties
     *
     * @param homePageURL           The product home page
     * @param emergentIssuesFeedURL The URL to the emergent issues feed for this product
     * @param releaseNotesURL       The release notes URL for this product
     * @param updateFeedURL         The URL to the update feed for this product
     * @param errorQuickListURL     The URL to the Error Quick Listing (ErQuiLi) for this product
     * @param faqURL                The FAQ for this product
     * @param supportPolicyURL      The support policy for this product
     * @param supportForumURL       The support forum for this product
     */
    private ProductInformationImpl(final String homePageURL, final String emergentIssuesFeedURL, final String releaseNotesURL, final String updateFeedURL, final String faqURL, final String errorQuickListURL,
            final String supportPolicyURL, final String supportForumURL) {
        super();
        this.homePageURL = homePageURL;
        this.emergentIssuesFeedURL = emergentIssuesFeedURL;
        this.releaseNotesURL = releaseNotesURL;
        this.updateFeedURL = updateFeedURL;
        this.faqURL = faqURL;
        this.errorQuickListURL = errorQuickListURL;
        this.supportPolicyURL = supportPolicyURL;
        this.supportForumURL = supportForumURL;
    }

    /////////////////////////
    // Static Constructors //
    /////////////////////////

    /**
     * Create a new ProductInformation instance with the given values in the given resource bundle
     *
     * @param bundle The bundle containing the product information
     * @return A new ProductInformation instance with the given values in the given resource bundle
     */
    public static ProductInformation createInstance(final ResourceBundle bundle) {
        // Every key must exist in the bundle, otherwise getString throws MissingResourceException.
        // There are no defaults. The arguments are positional: faq is fifth and the error quick
        // list sixth, and because all eight are Strings a swap still compiles.
        return(new ProductInformationImpl(
                bundle.getString("boomerang.product.info.home.page"),
                bundle.getString("boomerang.product.info.emergent.issues"),
                bundle.getString("boomerang.product.info.release.notes"),
                bundle.getString("boomerang.product.info.update.feed"),
                bundle.getString("boomerang.product.info.faq"),
                bundle.getString("boomerang.product.info.error.quick.list"),
                bundle.getString("boomerang.product.info.support.policy"),
                bundle.getString("boomerang.product.info.support.forum")));
    }

    /**
     * Create a new ProductInformation instance with the given properties
     *
     * @param homePageURL           The product home page
     * @param emergentIssuesFeedURL The URL to the emergent issues feed for this product
     * @param releaseNotesURL       The release notes URL for this product
     * @param updateFeedURL         The URL to the update feed for this product
     * @param errorQuickListURL     The URL to the Error Quick Listing (ErQuiLi) for this product
     * @param faqURL                The FAQ for this product
     * @param supportPolicyURL      The support policy for this product
     * @param supportForumURL       The support forum for this product
     * @return A new ProductInformation instance with the given properties
     */
    public static ProductInformation createInstance(final String homePageURL, final String emergentIssuesFeedURL,
            final String releaseNotesURL, final String updateFeedURL, final String faqURL,
            final String errorQuickListURL, final String supportPolicyURL, final String supportForumURL) {
        // Same positional order as the constructor. Because every parameter is a String, swapped
        // arguments are not caught at compile time.
        return(new ProductInformationImpl(homePageURL, emergentIssuesFeedURL, releaseNotesURL, updateFeedURL, faqURL,
                        errorQuickListURL, supportPolicyURL, supportForumURL));
    }

    /////////////////////////
    // Interface Functions //
    /////////////////////////

    /**
     * Returns the URL to the emergent issues feed for this product.
     *
     * @return The URL to the emergent issues feed for this product
     */
    @Override
    public String getProductEmergentIssuesFeedURL() {
        return(emergentIssuesFeedURL);
    }

    /**
     * Returns the URL to the Error Quick List (ErQuiLi) for this product.
     *
     * @return The URL to the Error Quick List (ErQuiLi) for this product.
     */
    @Override
    public String getProductErrorQuickListURL() {
        return(errorQuickListURL);
    }

    /**
     * Read from boomerang.product.info.faq when built from a bundle.
     */
    @Override
    public String getProductFAQURL() {
        return(faqURL);
    }

    /**
     * Read from boomerang.product.info.home.page when built from a bundle.
     */
    @Override
    public String getProductHomePageURL() {
        return(homePageURL);
    }

    /**
     * Read from boomerang.product.info.release.notes when built from a bundle.
     */
    @Override
    public String getProductReleaseNotesURL() {
        return(releaseNotesURL);
    }

    /**
     * Read from boomerang.product.info.support.forum when built from a bundle.
     */
    @Override
    public String getProductSupportForumURL() {
        return(supportForumURL);
    }

    /**
     * Read from boomerang.product.info.support.policy when built from a bundle.
     */
    @Override
    public String getProductSupportPolicyURL() {
        return(supportPolicyURL);
    }

    /**
     * Read from boomerang.product.info.update.feed when built from a bundle.
     */
    @Override
    public String getProductUpdateFeedURL() {
        return(updateFeedURL);
    }

}
