/*
 * Listener that gives a click and a cancel the same effect, chosen by kind. Kind 0 runs the target
 * as a Runnable; any other kind takes the target as a LiteState, starts its billing checker's
 * purchase and dismisses the dialog.
 */
package unnamed;

import android.content.DialogInterface;

/**
 * Confirmation of a dialog: kind 0 runs the storage permission request (a UiRunnable) once the
 * rationale is closed; kind 1 is the About dialog's upgrade button (shown only with a billing
 * checker in the LiteState): it starts the purchase.
 */
public final class ConfirmListener implements DialogInterface.OnClickListener, DialogInterface.OnCancelListener {
    public final Object target;
    public final byte kind;

    public ConfirmListener(Object target, byte kind) {
        this.target = target;
        this.kind = kind;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        onCancel(dialog);
    }

    @Override
    public final void onCancel(DialogInterface dialog) {
        switch (this.kind) {
            case 0:
                ((Runnable) this.target).run();
                // Kind 0 leaves the dialog as it is; it does not call dismiss.
                return;
            default:
                ((LiteState) this.target).billingChecker.startPurchase();
                dialog.dismiss();
                return;
        }
    }
}
