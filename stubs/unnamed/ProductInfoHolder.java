// Stand-in for the Google Play Billing product details (not part of this build): a product with
// no price information.
package unnamed;

public final class ProductInfoHolder {
    public static final class PriceInfo {
        public String price;
    }

    public PriceInfo getPriceInfo() {
        return null;
    }
}
