/*
 * Captures an activity, text and duration so a toast can be shown later from a Runnable. When run,
 * it passes all three to DialogUtils.showToast.
 */
package unnamed;

import android.app.Activity;

/**
 * Shows a toast when run on the UI thread (posted by DialogUtils.showToastOnUiThread).
 */
public final class ShowToastRunnable implements Runnable {
    public final Activity activity;
    public final String text;
    public final int duration;

    public ShowToastRunnable(Activity activity, String text, int duration) {
        this.activity = activity;
        this.text = text;
        this.duration = duration;
    }

    @Override
    public final void run() {
        DialogUtils.showToast(this.activity, this.text, this.duration);
    }
}
