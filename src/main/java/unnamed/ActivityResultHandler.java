/*
 * Handles the results of the emulator's dialogs, choosing a branch by the kind fixed at
 * construction. Every branch acts only on RESULT_OK, so a cancelled dialog changes nothing and
 * does not call continueEmulation. Kinds 0 to 5 also need a data Intent and then type text, type a
 * key, open an image, open a snapshot or switch the drive. Any other kind reads the app
 * preferences and applies them to the machine, the view and the activity. On each handled path the
 * activity is told to continue emulation last, after the change has been applied.
 */
package unnamed;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Paint;
import android.widget.Toast;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultCallback;

import de.peldatec.c64.android.AndroidC64;
import de.peldatec.c64.android.C64View;
import de.peldatec.c64.android.R;

/**
 * Results of the C64 dialogs (kinds 0 to 6, see AndroidC64.launchers). The dialogs' extras start
 * with their package name, which is AndroidC64's.
 */
public final class ActivityResultHandler implements ActivityResultCallback<ActivityResult> {

    /**
     * Selects the switch branch: 0 to 5 each have their own case, and every other value takes the
     * settings branch.
     */
    public final byte kind;
    /**
     * The activity whose machine, view and preferences each branch reads and changes.
     */
    public final AndroidC64 activity;

    public ActivityResultHandler(AndroidC64 activity, byte kind) {
        this.kind = kind;
        this.activity = activity;
    }

    @Override
    public final void onActivityResult(ActivityResult result) {
        switch (this.kind) {
            case 0: {
                AndroidC64 activity = this.activity;
                if (result.getResultCode() == Activity.RESULT_OK) {
                    Intent intent = result.getData();
                    if (intent != null) {
                        if (activity.c64 != null) {
                            // The extra key is the package name plus ".typedText", so the dialog
                            // must put its extra under that same key.
                            String typedText = intent.getStringExtra(AndroidC64.class.getPackage().getName() + ".typedText");
                            if (typedText != null) {
                                activity.c64.keyboard.typeText(typedText);
                                // The text is typed first and then kept in typedTexts; with no
                                // machine nothing is typed or kept, but emulation still continues.
                                activity.typedTexts.add(typedText);
                            }
                        }
                        activity.continueEmulation();
                    }
                }
                return;
            }
            case 1: {
                AndroidC64 activity = this.activity;
                if (result.getResultCode() == Activity.RESULT_OK) {
                    Intent intent = result.getData();
                    if (intent != null) {
                        if (activity.c64 != null) {
                            String selectedKey = intent.getStringExtra(AndroidC64.class.getPackage().getName() + ".selectedKey");
                            if (selectedKey != null) {
                                // The key name is upper-cased before typing, so a returned "a" is
                                // typed as "A".
                                activity.c64.keyboard.typeKey(selectedKey.toUpperCase());
                            }
                        }
                        activity.continueEmulation();
                    }
                }
                return;
            }
            case 2: {
                AndroidC64 activity = this.activity;
                if (result.getResultCode() == Activity.RESULT_OK) {
                    Intent intent = result.getData();
                    if (intent != null) {
                        // The image target is read from the activity when the result arrives, so
                        // it must be set before the dialog is launched.
                        activity.openImage(intent, activity.imageTarget);
                        activity.continueEmulation();
                    }
                }
                return;
            }
            case 3: {
                AndroidC64 activity = this.activity;
                if (result.getResultCode() == Activity.RESULT_OK) {
                    Intent intent = result.getData();
                    if (intent != null) {
                        // Kind 3 takes the same steps as kind 2, using the same imageTarget field.
                        activity.openImage(intent, activity.imageTarget);
                        activity.continueEmulation();
                    }
                }
                return;
            }
            case 4: {
                AndroidC64 activity = this.activity;
                if (result.getResultCode() == Activity.RESULT_OK) {
                    Intent intent = result.getData();
                    if (intent != null) {
                        // The snapshot Intent is handed over whole, and the activity reads what it
                        // needs from it.
                        activity.openSnapshot(intent);
                        activity.continueEmulation();
                    }
                }
                return;
            }
            case 5: {
                AndroidC64 activity = this.activity;
                if (result.getResultCode() == Activity.RESULT_OK) {
                    Intent intent = result.getData();
                    if (intent != null) {
                        if (activity.c64 != null) {
                            // A missing extra gives drive 0, which counts as a change whenever the
                            // current device number is not 0.
                            int drive = intent.getIntExtra(AndroidC64.class.getPackage().getName() + ".drive", 0);
                            C64Machine machine = activity.c64;
                            if (drive != machine.deviceNumber) {
                                machine.deviceNumber = drive;
                                // The message shows drive + 1, so drive 0 is reported as 1 and
                                // drive 1 as 2; nothing is shown when the number is unchanged.
                                DialogUtils.showToast(activity, activity.getString(R.string.msg_driveChanged, drive + 1), Toast.LENGTH_LONG);
                            }
                        }
                        activity.continueEmulation();
                    }
                }
                return;
            }
            default: {
                AndroidC64 activity = this.activity;
                if (result.getResultCode() == Activity.RESULT_OK) {
                    if (!(activity.c64 == null || activity.c64View == null)) {
                        // The fallback is 0 while adaptive throttling is on, or else the current
                        // frame skip, so an unset preference keeps the current mode.
                        int frameSkip = activity.getAppPrefs().getInt("FrameSkip", activity.c64.adaptiveThrottle ? 0 : activity.c64.vic.frameSkip);
                        C64Machine c64Machine = activity.c64;
                        // A value of 0 turns on adaptive throttling; any other value, for example
                        // 2, turns it off and sets that fixed frame skip.
                        if (frameSkip == 0) {
                            c64Machine.adaptiveThrottle = true;
                        } else {
                            c64Machine.adaptiveThrottle = false;
                            c64Machine.vic.setFrameSkip(frameSkip);
                        }
                        boolean antialiasing = activity.getAppPrefs().preferences.getBoolean("Antialiasing", activity.c64View.antialiasing);
                        C64View c64View = activity.c64View;
                        c64View.antialiasing = antialiasing;
                        // Antialiasing sets both the anti-alias and bitmap-filter flags; turning
                        // it off clears every paint flag by passing 0.
                        c64View.videoPaint.setFlags(antialiasing ? Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG : 0);
                        // The fallback comes from drive 0, and the mode is then applied to both
                        // drives 0 and 1.
                        int driveMode = activity.getAppPrefs().getInt("DriveMode", activity.c64.drives[0].emulationLevel);
                        if (activity.c64 != null) {
                            for (int i = 0; i < 2; i++) {
                                activity.c64.drives[i].setEmulationLevel(driveMode);
                            }
                        }
                        // When unset, sound counts as active if the SID chip has at least one
                        // output.
                        activity.setSoundActive(activity.getAppPrefs().preferences.getBoolean("SoundActive", activity.c64.sidChip.outputs.size() > 0));
                        activity.setOrientationSensorActive(activity.getAppPrefs().preferences.getBoolean("OrientationSensorActive", false));
                        // An unset buttons type gives 2; requestLayout makes the view lay out
                        // again with the new controller type.
                        int buttonsType = activity.getAppPrefs().getInt("ButtonsType", 2);
                        C64View view = activity.c64View;
                        view.controls.controllerType = buttonsType;
                        view.requestLayout();
                        // Runs after all settings have been applied, so it sees the new values.
                        activity.onSettingsChanged();
                    }
                    // This branch does not read the Intent, and it continues emulation even when
                    // the machine or view is null.
                    activity.continueEmulation();
                }
                return;
            }
        }
    }
}
