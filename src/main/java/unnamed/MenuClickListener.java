/*
 * Sends a title-screen button click to the activity, chosen by the kind given at construction.
 * Kind 0 opens the controls help, 1 opens the help, and every other kind opens the settings.
 */
package unnamed;

import android.view.View;

import de.peldatec.common.game.android.GameActivity;

/**
 * The title screen's buttons: kind 0 Play, 1 Help, 2 Settings.
 */
public final class MenuClickListener implements View.OnClickListener {
    public final GameActivity activity;
    public final byte kind;

    public MenuClickListener(GameActivity activity, byte kind) {
        this.activity = activity;
        this.kind = kind;
    }

    @Override
    public final void onClick(View view) {
        switch (this.kind) {
            case 0:
                this.activity.showControlsHelp();
                return;
            case 1:
                this.activity.showHelp();
                return;
            // Any kind other than 0 and 1 ends here, not only 2.
            default:
                this.activity.showSettings();
                return;
        }
    }
}
