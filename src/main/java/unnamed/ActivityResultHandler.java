package unnamed;

import android.content.Intent;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultCallback;

import de.peldatec.c64.android.AndroidC64;
import de.peldatec.c64.android.C64View;
import de.peldatec.c64.android.R;

import java.util.ArrayList;

/**
 * Results of the C64 dialogs (kinds 0 to 6, see AndroidC64.launchers). The dialogs' extras start
 * with their package name, which is AndroidC64's.
 */
public final class ActivityResultHandler implements ActivityResultCallback<ActivityResult> {

    public final byte kind;
    public final AndroidC64 activity;

    public ActivityResultHandler(AndroidC64 activity, byte b) {
        this.kind = b;
        this.activity = activity;
    }

    @Override
    public final void onActivityResult(ActivityResult obj) {
        switch (this.kind) {
            case 0: {
                AndroidC64 activity = this.activity;
                String[] names = AndroidC64.NAMES;
                ActivityResult activityResult = (ActivityResult) obj;
                if (activityResult.getResultCode() == -1) {
                    Intent intent = activityResult.getData();
                    if (intent != null) {
                        C64Machine c64Machine = activity.c64;
                        if (c64Machine != null) {
                            String stringExtra = intent.getStringExtra(AndroidC64.class.getPackage().getName() + ".typedText");
                            if (stringExtra != null) {
                                activity.c64.keyboard.typeText(stringExtra);
                                activity.typedTexts.add(stringExtra);
                            }
                        }
                        activity.continueEmulation();
                    }
                }
                return;
            }
            case 1: {
                AndroidC64 activity = this.activity;
                String[] names = AndroidC64.NAMES;
                ActivityResult activityResult = (ActivityResult) obj;
                if (activityResult.getResultCode() == -1) {
                    Intent intent = activityResult.getData();
                    if (intent != null) {
                        C64Machine c64Machine = activity.c64;
                        if (c64Machine != null) {
                            String stringExtra = intent.getStringExtra(AndroidC64.class.getPackage().getName() + ".selectedKey");
                            if (stringExtra != null) {
                                activity.c64.keyboard.typeKey(stringExtra.toUpperCase());
                            }
                        }
                        activity.continueEmulation();
                    }
                }
                return;
            }
            case 2: {
                AndroidC64 activity = this.activity;
                String[] names = AndroidC64.NAMES;
                ActivityResult activityResult = (ActivityResult) obj;
                if (activityResult.getResultCode() == -1) {
                    Intent intent = activityResult.getData();
                    if (intent != null) {
                        activity.openImage(intent, activity.imageTarget);
                        activity.continueEmulation();
                    }
                }
                return;
            }
            case 3: {
                AndroidC64 activity = this.activity;
                String[] names = AndroidC64.NAMES;
                ActivityResult activityResult = (ActivityResult) obj;
                if (activityResult.getResultCode() == -1) {
                    Intent intent = activityResult.getData();
                    if (intent != null) {
                        activity.openImage(intent, activity.imageTarget);
                        activity.continueEmulation();
                    }
                }
                return;
            }
            case 4: {
                AndroidC64 activity = this.activity;
                String[] names = AndroidC64.NAMES;
                ActivityResult activityResult = (ActivityResult) obj;
                if (activityResult.getResultCode() == -1) {
                    Intent intent = activityResult.getData();
                    if (intent != null) {
                        activity.openSnapshot(intent);
                        activity.continueEmulation();
                    }
                }
                return;
            }
            case 5: {
                AndroidC64 activity = this.activity;
                String[] names = AndroidC64.NAMES;
                ActivityResult activityResult = (ActivityResult) obj;
                if (activityResult.getResultCode() == -1) {
                    Intent intent = activityResult.getData();
                    if (intent != null) {
                        C64Machine c64Machine = activity.c64;
                        if (c64Machine != null) {
                            int intExtra = intent.getIntExtra(AndroidC64.class.getPackage().getName() + ".drive", 0);
                            C64Machine machine = activity.c64;
                            if (intExtra != machine.deviceNumber) {
                                machine.deviceNumber = intExtra;
                                DialogUtils.showToast(activity, activity.getString(R.string.msg_driveChanged, Integer.valueOf(intExtra + 1)), 1);
                            }
                        }
                        activity.continueEmulation();
                    }
                }
                return;
            }
            default: {
                AndroidC64 activity = this.activity;
                String[] names = AndroidC64.NAMES;
                ActivityResult activityResult = (ActivityResult) obj;
                if (activityResult.getResultCode() == -1) {
                    if (!(activity.c64 == null || activity.c64View == null)) {
                        int frameSkip = activity.getAppPrefs().getInt("FrameSkip", activity.c64.adaptiveThrottle ? 0 : activity.c64.vic.frameSkip);
                        C64Machine c64Machine = activity.c64;
                        if (frameSkip == 0) {
                            c64Machine.adaptiveThrottle = true;
                        } else {
                            c64Machine.adaptiveThrottle = false;
                            c64Machine.vic.setFrameSkip(frameSkip);
                        }
                        boolean antialiasing = activity.getAppPrefs().preferences.getBoolean("Antialiasing", activity.c64View.frameReady);
                        C64View c64View = activity.c64View;
                        c64View.frameReady = antialiasing;
                        c64View.videoPaint.setFlags(antialiasing ? 3 : 0);
                        int driveMode = activity.getAppPrefs().getInt("DriveMode", activity.c64.drives[0].emulationLevel);
                        if (activity.c64 != null) {
                            for (int i = 0; i < 2; i++) {
                                activity.c64.drives[i].setEmulationLevel(driveMode);
                            }
                        }
                        activity.setSoundActive(activity.getAppPrefs().preferences.getBoolean("SoundActive", ((ArrayList) activity.c64.sidChip.outputs).size() > 0));
                        activity.setOrientationSensorActive(activity.getAppPrefs().preferences.getBoolean("OrientationSensorActive", false));
                        int buttonsType = activity.getAppPrefs().getInt("ButtonsType", 2);
                        C64View view = activity.c64View;
                        view.controls.controllerType = buttonsType;
                        view.requestLayout();
                        activity.onSettingsChanged();
                    }
                    activity.continueEmulation();
                }
                return;
            }
        }
    }
}
