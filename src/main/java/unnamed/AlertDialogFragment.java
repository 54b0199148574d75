/*
 * Dialog fragment that shows the dialog placed in its public field and forwards cancellation to an
 * optional listener. When no dialog was set, it turns off dialog display and returns a lazily
 * built empty AlertDialog.
 */
package unnamed;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.os.Bundle;

public class AlertDialogFragment extends DialogFragment {
    public AlertDialog dialog;
    public DialogInterface.OnCancelListener cancelListener;
    public AlertDialog fallbackDialog;

    public AlertDialogFragment() {}

    @Override
    public final void onCancel(DialogInterface dialogInterface) {
        if (this.cancelListener != null) {
            this.cancelListener.onCancel(dialogInterface);
        }
    }

    @Override
    public final Dialog onCreateDialog(Bundle savedInstanceState) {
        if (this.dialog == null) {
            setShowsDialog(false);
            // Built once and reused on later calls; requireNonNull fails fast if the fragment has
            // no activity yet.
            if (this.fallbackDialog == null) {
                Activity activity = getActivity();
                java.util.Objects.requireNonNull(activity);
                this.fallbackDialog = new AlertDialog.Builder(activity).create();
            }
            return this.fallbackDialog;
        }
        return this.dialog;
    }

    public AlertDialogFragment(int unused) {}
}
