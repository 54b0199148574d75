/*
 * Handles a dialog button click: it dismisses the owner's target, reports an event with a dismiss
 * action, then notifies the optional callback. The mode picks the reported action name.
 */
package unnamed;

import android.content.DialogInterface;

import java.util.HashMap;

public final class DialogClickListener implements DialogInterface.OnClickListener {
    public final DismissListener callback;

    public final DialogOwner owner;

    /**
     * Mode 0 reports the event as "dialog_click". Every other value takes the default branch,
     * which reports a different action name.
     */
    public final byte mode;

    public DialogClickListener(final DialogOwner owner, final DismissListener callback, final byte mode) {
        this.mode = mode;
        this.owner = owner;
        this.callback = callback;
    }

    @Override
    public final void onClick(final DialogInterface dialog, final int which) {
        final DialogOwner owner = this.owner;
        switch (this.mode) {
            case 0:
                // The dialog is dismissed before the event is reported and before the callback
                // runs.
                owner.dialogHandler.dismiss(owner.target);
                HashMap<String, String> parameters = new HashMap<>();
                parameters.put("dialog_action", "dismiss");
                final String resultAction = "dialog_click";
                owner.reportEvent(owner.target, resultAction, parameters);
                // The callback is optional. When it is null, the click only dismisses the dialog
                // and reports the event.
                if (this.callback != null) {
                    this.callback.onDismissed();
                }
                return;
            default:
                owner.dialogHandler.dismiss(owner.target);
                parameters = new HashMap<>();
                parameters.put("dialog_action", "dismiss");
                final String errorAction = "";
                owner.reportEvent(owner.target, errorAction, parameters);
                if (this.callback != null) {
                    this.callback.onDismissed();
                }

        }
    }
}
