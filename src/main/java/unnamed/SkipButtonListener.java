/*
 * Click handler for the dialog's Skip button: it moves the button assignment dialog on to its next
 * entry without assigning the current one.
 */
package unnamed;

import android.view.View;

import de.peldatec.common.game.android.ButtonAssignmentDialog;

/**
 * The Skip button of the ButtonAssignmentDialog (kind 0): goes on to the next button name.
 */
public final class SkipButtonListener implements View.OnClickListener {
    public final ButtonAssignmentDialog dialog;
    public final byte kind;

    public SkipButtonListener(ButtonAssignmentDialog dialog, byte kind) {
        this.dialog = dialog;
        this.kind = kind;
    }

    @Override
    public final void onClick(View view) {
        // Only advances the dialog; what is shown next is decided by the dialog's advance.
        this.dialog.advance();
    }
}
