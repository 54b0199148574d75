/*
 * Wraps another Timeline and answers each query by calling the same method on delegate with the
 * same arguments.
 */
package unnamed;

/**
 * A timeline that forwards all calls to another timeline.
 */
public abstract class ForwardingTimeline extends Timeline {

    /**
     * Set once in the constructor with no null check, so a null delegate throws
     * NullPointerException only on the first query.
     */
    public final Timeline delegate;

    public ForwardingTimeline(Timeline delegate) {
        this.delegate = delegate;
    }

    // Timeline implementation.
    @Override
    public final int getWindowCount() {
        return delegate.getWindowCount();
    }

    /**
     * getWindow, getPeriod, getIndexOfPeriod and getUidOfPeriod stay overridable while the counts
     * and index navigation are final. A subclass can therefore rewrite per-window and per-period
     * data, but window and period ordering always come from delegate.
     */
    @Override
    public Window2 getWindow(
            int windowIndex, Window2 window, long defaultPositionProjectionUs) {
        return delegate.getWindow(windowIndex, window, defaultPositionProjectionUs);
    }

    @Override
    public final int getPeriodCount() {
        return delegate.getPeriodCount();
    }

    @Override
    public Period getPeriod(int periodIndex, Period period, boolean setIds) {
        return delegate.getPeriod(periodIndex, period, setIds);
    }

    @Override
    public int getIndexOfPeriod(Object uid) {
        return delegate.getIndexOfPeriod(uid);
    }

    @Override
    public Object getUidOfPeriod(int periodIndex) {
        return delegate.getUidOfPeriod(periodIndex);
    }

    @Override
    public final int getNextWindowIndex(
            int windowIndex, int repeatMode, boolean shuffleModeEnabled) {
        return delegate.getNextWindowIndex(windowIndex, repeatMode, shuffleModeEnabled);
    }

    @Override
    public final int mapIndex(int index) {
        return delegate.mapIndex(index);
    }

    @Override
    public final int getFirstWindowIndex(boolean shuffleModeEnabled) {
        return delegate.getFirstWindowIndex(shuffleModeEnabled);
    }

    @Override
    public final int getLastWindowIndex(boolean shuffleModeEnabled) {
        return delegate.getLastWindowIndex(shuffleModeEnabled);
    }
}
