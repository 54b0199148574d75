/*
 * Handles both a button press and a cancellation of the rate or recommend dialog, chosen by kind.
 * Depending on the kind, it stores a don't-ask flag in the app preferences, sends a share intent
 * with the recommendation text, or opens the market URI for this package.
 */
package unnamed;

import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

import de.peldatec.common.android.ActivityExt;

/**
 * Answers of the rate and recommend dialogs: kind 3 opens the app's store page, 1 shares a
 * recommendation, 0 and 2 stop asking to rate or to recommend.
 */
public final class RateDialogListener implements DialogInterface.OnClickListener, DialogInterface.OnCancelListener {
    public final ActivityExt activity;
    public final byte kind;

    public RateDialogListener(ActivityExt activity, byte kind) {
        this.activity = activity;
        this.kind = kind;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        // A button click takes the same path as cancelling the dialog.
        onCancel(dialog);
    }

    @Override
    public final void onCancel(DialogInterface dialog) {
        final ActivityExt activity = this.activity;
        try {
            switch (this.kind) {
                case 0:
                    // apply() writes the flag in the background without blocking the calling
                    // thread.
                    activity.getAppPrefs().preferences.edit().putBoolean("ratingAppUserDontAsk", true).apply();
                    return;
                case 1:
                    // A plain-text share intent whose text is the string resource named
                    // "msg_recommendApp".
                    activity.startActivity(new Intent(Intent.ACTION_SEND).setType("text/plain")
                            .putExtra(Intent.EXTRA_TEXT, ActivityExt.getResourceString(activity, "msg_recommendApp")));
                    return;
                case 2:
                    activity.getAppPrefs().preferences.edit().putBoolean("recommandAppUserDontAsk", true).apply();
                    return;
                // Kind 3 ends here, and so does any kind other than 0, 1 and 2; the URI is built
                // from the app's package name.
                default:
                    activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + activity.getPackageName())));
                    return;
            }
        } catch (final ActivityNotFoundException e) {
            // no store or share target installed
        }
    }
}
