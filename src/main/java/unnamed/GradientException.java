/*
 * A checked exception type that adds no members to Exception.
 */
package unnamed;

public final class GradientException extends Exception {
}
