/*
 * Runs one of four UI actions on an activity, chosen by kind, with arg carrying that kind's input.
 * Kind 0 files its callback under STORAGE_REQUEST before it starts the permission request, so the
 * activity finds the callback when the answer arrives. The other kinds cast arg to the type their
 * action needs.
 */
package unnamed;

import android.Manifest;
import android.view.View;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;

import com.google.android.gms.ads.AdRequest;

import de.peldatec.c64.android.free.AndroidC64Lite;
import de.peldatec.common.android.ActivityExt;

import java.util.ArrayList;
import java.util.List;

/**
 * Work on the UI thread of an ActivityExt: kind 0 asks for the storage permission and runs the
 * given callback once it is granted, 1 reports a critical error and leaves the current screen,
 * 2 pads the given content view by the window insets, 3 loads the given ad request into the lite
 * app's ad view.
 */
public final class UiRunnable implements Runnable {
    /** request code of the storage permission request */
    public static final int STORAGE_REQUEST = 1;

    public final ActivityExt activity;
    public final Object arg;
    public final byte kind;

    public UiRunnable(ActivityExt activity, Object arg, byte kind) {
        this.activity = activity;
        this.arg = arg;
        this.kind = kind;
    }

    @Override
    public final void run() {
        final ActivityExt activity = this.activity;
        switch (this.kind) {
            case 0: {
                // Callbacks queue per request code: several requests made before an answer all go
                // into the same list, and each one is added, not replaced.
                List<Runnable> callbacks = activity.grantedCallbacks.get(STORAGE_REQUEST);
                if (callbacks == null) {
                    callbacks = new ArrayList<>();
                    activity.grantedCallbacks.put(STORAGE_REQUEST, callbacks);
                }
                callbacks.add((Runnable) this.arg);
                // The request code ties the system's answer back to the list filled above.
                ActivityCompat.requestPermissions(activity, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, STORAGE_REQUEST);
                return;
            }
            case 1:
                // Shows the message before finishing the activity; String.valueOf turns a null arg
                // into the text null.
                DialogUtils.showToast(activity, String.valueOf(this.arg), Toast.LENGTH_LONG);
                activity.finish();
                return;
            case 2:
                EdgeToEdgeHolder.applyInsets((View) this.arg, activity.getWindow(), activity.edgeToEdgeMode);
                return;
            // Every kind other than 0, 1 and 2 loads an ad, so the activity must be of the lite
            // activity class or the cast fails.
            default:
                ((AndroidC64Lite) activity).adView.loadAd((AdRequest) this.arg);
                return;
        }
    }
}
