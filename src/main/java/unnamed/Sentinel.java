/*
 * Comparing with another Sentinel, or hashing, throws NullPointerException; any other object
 * compares unequal.
 */
package unnamed;

public final class Sentinel
{
    @Override
    public final boolean equals(final Object o) {
        if (o instanceof Sentinel) {
            throw null;
        }
        return false;
    }

    @Override
    public final int hashCode() {
        throw null;
    }
}
