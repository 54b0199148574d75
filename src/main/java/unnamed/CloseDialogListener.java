/*
 * Click listener that dismisses the dialog it belongs to, whatever button index arrives in which,
 * so every button it is set on acts as a close button.
 */
package unnamed;

import android.content.DialogInterface;

/**
 * A dialog button that only closes its dialog (kinds 0 to 4, one per dialog that uses it).
 */
public final class CloseDialogListener implements DialogInterface.OnClickListener {
    public final byte kind;

    public CloseDialogListener(byte kind) {
        this.kind = kind;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
    }
}
