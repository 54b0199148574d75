package de.peldatec.common.game.android.controls;

import android.util.SparseArray;

import java.util.ArrayList;

/**
 * Holds the on-screen control groups of a game view and the fingers touching them. It is empty
 * until a controller layout is set up (ControllerSetupTask).
 */
public class GameControlsView {
    /**
     * the control groups, tried in this order for a touch; entries may be null
     */
    public final ArrayList controlGroups = new ArrayList();
    /**
     * the fingers on the screen by pointer id
     */
    public final SparseArray pointers = new SparseArray();

    /**
     * Free the control groups.
     */
    public synchronized void removeControls() {
        this.controlGroups.clear();
        this.pointers.clear();
    }
}
