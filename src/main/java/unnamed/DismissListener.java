/*
 * Dismiss callback that calls showControlsHelp on the stored GameActivity whenever the dialog it
 * is registered on is closed, however it was closed.
 */
package unnamed;

import android.content.DialogInterface;

import de.peldatec.common.game.android.GameActivity;

/**
 * After the controls dialog (kind 2): shows the controls help again, which now starts the game.
 */
public final class DismissListener implements DialogInterface.OnDismissListener {
    public final GameActivity activity;
    public final byte kind;

    public DismissListener(GameActivity activity, byte kind) {
        this.activity = activity;
        this.kind = kind;
    }

    @Override
    public final void onDismiss(DialogInterface dialog) {
        this.activity.showControlsHelp();
    }
}
