package de.peldatec.common.emulation.android;

import android.os.Bundle;

import de.peldatec.common.game.android.GameActivity;

import unnamed.BackPressCallback;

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
     * Run an update that was posted to the UI thread (ActionRunnable kind 9). Nothing is pending
     * unless a subclass says otherwise.
     */
    public void runPendingUpdate() {
    }

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // back leaves the emulator screen
        getOnBackPressedDispatcher().addCallback(this, new BackPressCallback(this, (byte) 1));
    }
}
