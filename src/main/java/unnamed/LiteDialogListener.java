/*
 * One click handler for several lite dialogs, chosen by kind. It always dismisses the dialog first
 * and then acts on the activity.
 */
package unnamed;

import android.content.DialogInterface;

import de.peldatec.c64.android.free.AndroidC64Lite;

/**
 * Buttons of the lite version's dialogs: kind 0 cancels the exit dialog, 2 closes the ad dialog
 * and goes on with the start-up (the stored upgradeListener), 1 and 3 are the upgrade buttons of
 * the upgrade and ad dialogs: they start the purchase where billing is available.
 */
public final class LiteDialogListener implements DialogInterface.OnClickListener {
    public final AndroidC64Lite activity;
    public final byte kind;

    public LiteDialogListener(AndroidC64Lite activity, byte kind) {
        this.activity = activity;
        this.kind = kind;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        // The dialog is dismissed before anything else. So kind 0, kind 2 with no upgradeListener,
        // and an upgrade kind with no billingChecker end here with the dialog closed.
        dialog.dismiss();
        if (this.kind == 2 && this.activity.upgradeListener != null) {
            this.activity.upgradeListener.run();
        } else if ((this.kind == 1 || this.kind == 3) && this.activity.liteState.billingChecker != null) {
            this.activity.liteState.billingChecker.startPurchase();
        }
    }
}
