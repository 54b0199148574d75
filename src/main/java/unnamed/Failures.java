/*
 * Throws IllegalStateException with the given message and never returns normally.
 */
package unnamed;

/**
 * Failures of values that were used before they were set.
 */
public final class Failures {
    public static void notInitialized(String message) {
        throw new IllegalStateException(message);
    }
}
