// Stand-in for the Google Play Billing client and the app's wrapper around it (not part of this
// build): connects to nothing, finds no products and answers "unpaid". Only a test's own call to
// setPurchased may change that answer.
package unnamed;

import de.peldatec.c64.android.free.AndroidC64Lite;

public final class BillingChecker {
    private boolean purchased;

    public BillingChecker(AndroidC64Lite activity, LiteState liteState) {
    }

    /** Whether the full version upgrade was bought: always false unless a test said otherwise. */
    public boolean isPurchased() {
        return purchased;
    }

    /** For tests only. */
    public void setPurchased(boolean purchased) {
        this.purchased = purchased;
    }

    /** How often a purchase was started (for tests). */
    public int purchaseRequests;

    /** Start buying the full version upgrade: nothing is bought, the answer stays "unpaid". */
    public void startPurchase() {
        purchaseRequests++;
    }
}
