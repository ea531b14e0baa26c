/*
 * Directs the inherited product information to the shared productinfo messages resource bundle for
 * its text.
 */
package amazon.ht2.mini.productinfo;

import amazon.boomerang.core.BaseProductInformationImpl;

public class MiniTrailsProductInformation extends BaseProductInformationImpl {

    public String getResourceBundleName() {
        return "amazon.ht2.mini.productinfo.messages";
    }
}
