// Stand-in for the Google Play Billing client and the app's wrapper around it (not part of this
// build): connects to nothing, finds no products and answers "unpaid".
package unnamed;

import de.peldatec.c64.android.free.AndroidC64Lite;

public final class BillingChecker {
    public BillingChecker(AndroidC64Lite activity, LiteState liteState) {
    }

    /** How often a purchase was started (for tests). */
    public int purchaseRequests;

    /** Start buying the full version upgrade: nothing is bought, the answer stays "unpaid". */
    public void startPurchase() {
        purchaseRequests++;
    }
}
