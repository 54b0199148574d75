/*
 * Runnable that calls a Reporter in one of two ways, chosen by which constructor built it. Kind 0
 * reports the count every time. Kind 1 reports only a positive count and always asks the target to
 * schedule its next run at once.
 */
package unnamed;

public final class ReportRunnable implements Runnable {
    /**
     * Set only by the constructors: 0 by the one that takes the listener before the count, 1 by
     * the other.
     */
    public final byte kind;
    public final ReportListener listener;
    public final int count;
    public final Reporter target;

    @Override
    public final void run() {
        byte kind = this.kind;
        ReportListener listener = this.listener;
        int count = this.count;
        Reporter target = this.target;
        // Kind 0 reports even a count of 0 or less; every kind other than 0 takes the default
        // branch.
        switch (kind) {
            case 0:
                target.report(listener, count);
                return;
            default:
                // With a count of 0 nothing is reported, but scheduleNext(0) still runs.
                if (count > 0) {
                    target.report(listener, count);
                }
                target.scheduleNext(0L);
                return;
        }
    }

    /**
     * The order of the parameters picks the kind: count before listener gives kind 1.
     */
    public ReportRunnable(Reporter target, int count, ReportListener listener) {
        this.kind = (byte) 1;
        this.target = target;
        this.count = count;
        this.listener = listener;
    }

    public ReportRunnable(Reporter target, ReportListener listener, int count) {
        this.kind = (byte) 0;
        this.target = target;
        this.listener = listener;
        this.count = count;
    }
}
