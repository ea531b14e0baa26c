/*
 * Directs the inherited product version to the same productinfo messages resource bundle.
 */
package amazon.ht2.mini.productinfo;

import amazon.boomerang.core.BaseProductVersionImpl;

public class MiniTrailsProductVersion extends BaseProductVersionImpl {

    public String getResourceBundleName() {
        return "amazon.ht2.mini.productinfo.messages";
    }
}
