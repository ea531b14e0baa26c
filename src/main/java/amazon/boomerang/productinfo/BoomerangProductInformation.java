/*
 * Points BaseProductInformationImpl at its message resource bundle by overriding
 * getResourceBundleName with a fixed name.
 */
package amazon.boomerang.productinfo;

import amazon.boomerang.core.BaseProductInformationImpl;

/**
 * Provides version information on Boomerang product.
 */
public class BoomerangProductInformation extends BaseProductInformationImpl {

    @Override
    public String getResourceBundleName() {
        return "amazon.boomerang.productinfo.messages";
    }
}
