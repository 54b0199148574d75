/*
 * Supplies an object each time create is called.
 */
package unnamed;

public interface ValueSupplier {
    Object create();
}
