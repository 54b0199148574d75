/*
 * Runs one lifecycle action on an AdWebView chosen by the kind byte, so one Runnable class can be
 * posted for pause, resume, destroy, an impression event or a default action.
 */
package unnamed;

public final class LifecycleRunnable implements Runnable {

    public final AdWebView target;
    public final byte kind;

    public LifecycleRunnable(final AdWebView target, final byte kind) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public final void run() {
        final byte kind = this.kind;
        final AdWebView target = this.target;
        // Kinds 2 and 4 both destroy the view; any other kind outside 0 to 4, negative values
        // included, calls performAction.
        switch (kind) {
            case 0:
                target.onPause();
                return;
            case 1:
                target.onResume();
                return;
            case 2:
                target.destroy();
                return;
            case 3:
                target.sendEvent("onSdkImpression", new EventParams(0));
                return;
            case 4:
                target.destroy();
                return;
            default:
                target.performAction();
                return;
        }
    }
}
