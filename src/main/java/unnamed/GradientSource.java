/*
 * A Disposable that exposes its gradient stops through getStops.
 */
package unnamed;

public interface GradientSource extends Disposable {
    GradientStops getStops();
}
