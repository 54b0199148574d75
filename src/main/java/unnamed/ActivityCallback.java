/*
 * Turns an activity result into stored key preferences for a GameActivity. A result that is not
 * kind 1, not RESULT_OK or has no data is ignored, and a missing map changes nothing.
 */
package unnamed;

import android.app.Activity;
import android.content.Intent;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultCallback;

import de.peldatec.common.game.android.ButtonAssignmentDialog;
import de.peldatec.common.game.android.GameActivity;

import java.util.Map;

/**
 * Results for a GameActivity: kind 1 stores the keys chosen in the ButtonAssignmentDialog as
 * "Key_" + button name and applies them. (Kind 0 is registered but has no use.)
 */
public final class ActivityCallback implements ActivityResultCallback<ActivityResult> {
    public final GameActivity activity;
    public final byte kind;

    public ActivityCallback(GameActivity activity, byte kind) {
        this.activity = activity;
        this.kind = kind;
    }

    @Override
    public final void onActivityResult(ActivityResult result) {
        final Intent data = result.getData();
        if (this.kind != 1 || result.getResultCode() != Activity.RESULT_OK || data == null) {
            return;
        }
        // The extra is named after the dialog's package plus ".buttonAssignments". Its keys are
        // cast to Integer and its values are used as button names.
        final Map assignments = (Map) data.getSerializableExtra(ButtonAssignmentDialog.class.getPackage().getName() + ".buttonAssignments");
        if (assignments != null) {
            for (final Object entry : assignments.entrySet()) {
                final Map.Entry assignment = (Map.Entry) entry;
                // An entry mapping 29 to "Fire" stores 29 under "Key_Fire". Two entries with the
                // same name write the same preference, and the one iterated last wins.
                this.activity.getAppPrefs().putInt("Key_" + assignment.getValue(), (Integer) assignment.getKey());
            }
            // The mappings are applied once, after all preferences are written.
            this.activity.applyKeyMappings();
        }
    }
}
