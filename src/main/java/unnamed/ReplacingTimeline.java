/*
 * Wraps a timeline and hides two uids behind placeholders. A window uid equal to originalUid
 * becomes Window2.PLACEHOLDER_UID, and a period uid equal to replacementUid becomes
 * UNKNOWN_PLACEHOLDER. getPeriodIndex maps that placeholder back, so uids returned by
 * getUidOfPeriod still resolve.
 */
package unnamed;

import java.util.Objects;

public final class ReplacingTimeline extends ForwardingTimeline {

    public static final Object UNKNOWN_PLACEHOLDER = new Object();

    public final Object originalUid;
    public final Object replacementUid;

    public ReplacingTimeline(Timeline timeline, Object originalUid, Object replacementUid) {
        super(timeline);
        this.originalUid = originalUid;
        this.replacementUid = replacementUid;
    }

    @Override
    public final Window2 getWindow(int windowIndex, Window2 window, long defaultPositionProjectionUs) {
        delegate.getWindow(windowIndex, window, defaultPositionProjectionUs);
        if (Objects.equals(window.uid, originalUid)) {
            window.uid = Window2.PLACEHOLDER_UID;
        }
        return window;
    }

    @Override
    public final Period getPeriod(int periodIndex, Period period, boolean setIds) {
        delegate.getPeriod(periodIndex, period, setIds);
        // The uid is replaced only when setIds is true; with false, the period keeps the uid the
        // delegate gave it.
        if (Objects.equals(period.uid, replacementUid) && setIds) {
            period.uid = UNKNOWN_PLACEHOLDER;
        }
        return period;
    }

    @Override
    public final int getPeriodIndex(Object uid) {
        // An identity check is enough because UNKNOWN_PLACEHOLDER is a single instance; with a
        // null replacementUid, the placeholder goes to the delegate unchanged.
        if (UNKNOWN_PLACEHOLDER == uid && replacementUid != null) {
            uid = replacementUid;
        }
        return delegate.getPeriodIndex(uid);
    }

    @Override
    public final Object getUidOfPeriod(int periodIndex) {
        Object origId = delegate.getUidOfPeriod(periodIndex);
        return Objects.equals(origId, replacementUid) ? UNKNOWN_PLACEHOLDER : origId;
    }
}
