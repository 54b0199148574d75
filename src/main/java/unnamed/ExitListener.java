/*
 * Closes an exit dialog when its button is clicked, then runs the optional close action.
 */
package unnamed;

import android.content.DialogInterface;

/**
 * The confirming button of an exit dialog: runs the close action (kind 0 ActivityExt, kind 1
 * AndroidC64Lite).
 */
public final class ExitListener implements DialogInterface.OnClickListener {
    public final Runnable closeListener;
    /**
     * Never read by onClick, so both kinds behave alike.
     */
    public final byte kind;

    public ExitListener(Runnable closeListener, byte kind) {
        this.closeListener = closeListener;
        this.kind = kind;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        // The dialog is dismissed before the action runs, and a null action only dismisses.
        dialog.dismiss();
        if (this.closeListener != null) {
            this.closeListener.run();
        }
    }
}
