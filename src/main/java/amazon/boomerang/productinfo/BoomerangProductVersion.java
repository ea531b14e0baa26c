package amazon.boomerang.productinfo;

import amazon.boomerang.core.BaseProductVersionImpl;

/**
 * Provides static access to Boomerang's version details.
 */
public class BoomerangProductVersion extends BaseProductVersionImpl {

    @Override
    public String getResourceBundleName() {
        // Must match the bundle name in BoomerangProductInformation so both read the same
        // messages.
        return "amazon.boomerang.productinfo.messages";
    }
}
