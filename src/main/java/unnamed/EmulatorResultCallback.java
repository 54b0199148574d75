/*
 * Passes the data of a finished activity result back to the EmulatorActivity given as target, and
 * only for a successful result that carries an intent; every other result is dropped.
 */
package unnamed;

import android.app.Activity;
import android.content.Intent;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultCallback;

import de.peldatec.common.emulation.android.EmulatorActivity;

/**
 * The app role of a merged class: the activity result of an EmulatorActivity's own dialog, handed
 * to its handleResult. (The library roles stand in BackendDispatcherLibraryPart.java, out of the
 * build.)
 */
public final class EmulatorResultCallback implements ActivityResultCallback<ActivityResult> {
    /**
     * Never read by onActivityResult, so every instance behaves the same whatever its value.
     */
    public final byte kind;
    public final Object target;

    public EmulatorResultCallback(Object target, byte kind) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public final void onActivityResult(ActivityResult activityResult) {
        // The cast runs before the result code is checked, so a target that is not an
        // EmulatorActivity throws ClassCastException even for a result that would be ignored.
        EmulatorActivity emulatorActivity = (EmulatorActivity) this.target;
        // Only RESULT_OK carrying a non-null intent is forwarded; everything else is ignored.
        if (activityResult.getResultCode() == Activity.RESULT_OK) {
            Intent intent = activityResult.getData();
            if (intent != null) {
                emulatorActivity.handleResult(intent);
            }
        }
    }
}
