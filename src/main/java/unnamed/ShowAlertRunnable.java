/*
 * Captures an activity, title and message so an alert can be shown later from a Runnable. When
 * run, it passes them to DialogUtils.showAlertDialog; the kind byte is stored but not read here.
 */
package unnamed;

import android.app.Activity;

/**
 * Shows an alert dialog when run on the UI thread (kind 4, posted by DialogUtils.showAlertOnUiThread).
 */
public final class ShowAlertRunnable implements Runnable {
    public final byte kind;
    public final Activity activity;
    public final String title;
    public final String message;

    public ShowAlertRunnable(Activity activity, String title, String message, byte kind) {
        this.kind = kind;
        this.activity = activity;
        this.title = title;
        this.message = message;
    }

    @Override
    public final void run() {
        DialogUtils.showAlertDialog(this.activity, this.title, this.message);
    }
}
