package amazon.boomerang.core;

import amazon.boomerang.impl.ProductVersionImpl;

import java.net.URI;
import java.util.ResourceBundle;

/**
 * Base for a product's ProductVersion that is read from a resource bundle. The subclass supplies
 * only the bundle name, and every method forwards to one delegate built at construction.
 */
public abstract class BaseProductVersionImpl implements ProductVersion {
    /**
     * The implementation backing this instance
     */
    private final ProductVersion delegate;

    /**
     * Create an instance of this class from the resource bundle named by {@link #getResourceBundleName()}
     */
    public BaseProductVersionImpl() {
        // This is called before the subclass's fields are set, so the name must not depend on
        // instance state. A missing bundle or key throws MissingResourceException.
        final ResourceBundle resources = ResourceBundle.getBundle(getResourceBundleName());
        delegate = ProductVersionImpl.createInstance(resources);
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
    public int compareTo(final ProductVersion other) {
        return delegate.compareTo(other);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public boolean equals(final Object other) {
        // Equality and hash come from the delegate, which compares the six version fields of any
        // ProductVersion.
        return delegate.equals(other);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public String getBuildID() {
        return delegate.getBuildID();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public String getMajorVersion() {
        return delegate.getMajorVersion();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public String getMinorVersion() {
        return delegate.getMinorVersion();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public String getOrganizationName() {
        return delegate.getOrganizationName();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public String getPatchVersion() {
        return delegate.getPatchVersion();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public String getProductName() {
        return delegate.getProductName();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public URI getProductVersionURI() {
        return delegate.getProductVersionURI();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public int hashCode() {
        return delegate.hashCode();
    }

}
