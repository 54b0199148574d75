/*
 * Base for emulator activities on top of GameActivity. It registers emulatorLauncher, whose
 * results go through EmulatorResultCallback kind 0, and a back handler of kind 1. Subclasses
 * supply handleResult for a dialog's RESULT_OK data, and may override runPendingUpdate.
 */
package de.peldatec.common.emulation.android;

import android.content.Intent;
import android.os.Bundle;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;

import de.peldatec.common.game.android.GameActivity;

import unnamed.BackPressCallback;
import unnamed.EmulatorResultCallback;

/**
 * Activity running an emulated machine as its game.
 * Derive the activity of a concrete machine from this class.
 */
public abstract class EmulatorActivity extends GameActivity {

    /**
     * Request code of the emulator's own activity results
     */
    public static final int requestCode = 0;
    /**
     * Default mode of a pending update
     */
    public static final int DEFAULT_MODE = 0;
    /**
     * Launcher of the emulator's own dialogs, whose results go to handleResult
     */
    public ActivityResultLauncher<Intent> emulatorLauncher;

    /**
     * Run an update that was posted to the UI thread (ActionRunnable kind 9). Nothing is pending
     * unless a subclass says otherwise.
     */
    public void runPendingUpdate() {
    }

    /**
     * Handle the data a dialog of the emulator returned with RESULT_OK.
     *
     * @param data the data returned by the dialog
     */
    public abstract void handleResult(Intent data);

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Subclasses that call super.onCreate first add their back callbacks after this one.
        // OnBackPressedDispatcher tries the most recently added enabled callback first, so
        // AndroidC64's kind 0, leaving full screen, comes before kind 1 here.
        this.emulatorLauncher = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), new EmulatorResultCallback(this, (byte) 0));
        // back leaves the emulator screen
        getOnBackPressedDispatcher().addCallback(this, new BackPressCallback(this, (byte) 1));
    }
}
