package amazon.boomerang.core;

import amazon.boomerang.impl.ProductInformationImpl;

import java.util.ResourceBundle;

/**
 * Base for a product's ProductInformation that is read from a resource bundle. A subclass only
 * names the bundle. Every getter forwards to the delegate, which is built once in the constructor.
 */
public abstract class BaseProductInformationImpl implements ProductInformation {
    /**
     * The implementation backing this instance
     */
    private final ProductInformation delegate;

    /**
     * Create an instance of this class from the resource bundle named by {@link #getResourceBundleName()}
     */
    public BaseProductInformationImpl() {
        // getResourceBundleName() runs here, before the subclass's own fields are initialized, so
        // its result must not depend on them. A missing bundle or key throws
        // MissingResourceException out of the constructor.
        final ResourceBundle resources = ResourceBundle.getBundle(getResourceBundleName());
        delegate = ProductInformationImpl.createInstance(resources);
    }

    /**
     * Returns the name of the resource bundle to use
     *
     * @return The name of the resource bundle to use
     */
    public abstract String getResourceBundleName();

    /**
     * {@inheritDoc}
     */
    @Override
    public boolean equals(final Object other) {
        return delegate.equals(other);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public String getProductEmergentIssuesFeedURL() {
        return delegate.getProductEmergentIssuesFeedURL();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public String getProductErrorQuickListURL() {
        return delegate.getProductErrorQuickListURL();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public String getProductFAQURL() {
        return delegate.getProductFAQURL();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public String getProductHomePageURL() {
        return delegate.getProductHomePageURL();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public String getProductReleaseNotesURL() {
        return delegate.getProductReleaseNotesURL();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public String getProductSupportForumURL() {
        return delegate.getProductSupportForumURL();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public String getProductSupportPolicyURL() {
        return delegate.getProductSupportPolicyURL();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public String getProductUpdateFeedURL() {
        return delegate.getProductUpdateFeedURL();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public int hashCode() {
        return delegate.hashCode();
    }

}
