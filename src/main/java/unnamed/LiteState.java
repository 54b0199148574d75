/*
 * Holds the lite activity's billing and product state; context and activity refer to the same
 * activity.
 */
package unnamed;

import de.peldatec.c64.android.free.AndroidC64Lite;

import java.util.HashMap;
import java.util.Map;

/**
 * State of the lite version: the billing checker, if billing is available, and the known products
 * by SKU.
 */
public final class LiteState {
    public final AndroidC64Lite context;
    public final AndroidC64Lite activity;
    /**
     * Null while billing is unavailable; LiteDialogListener tests it before starting a purchase.
     */
    public BillingChecker billingChecker;
    public final Map<String, ProductInfoHolder> productInfos = new HashMap<>();

    public LiteState(AndroidC64Lite activity) {
        this.context = activity;
        this.activity = activity;
    }
}
