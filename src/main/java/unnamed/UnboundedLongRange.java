/*
 * A RangeBase whose mapper answers are fixed: end position -1, every position mapped to 0, and
 * rate -2147483647.
 */
package unnamed;

public final class UnboundedLongRange extends RangeBase implements PositionMapper {
    public UnboundedLongRange(long first, long second) {
        super(first, second);
    }

    @Override
    public final long getEndPosition() {
        return -1L;
    }

    @Override
    public final long mapPosition(long position) {
        return 0L;
    }

    @Override
    public final int getRate() {
        return -2147483647;
    }
}
