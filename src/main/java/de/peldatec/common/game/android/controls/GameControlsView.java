/*
 * Lays out on-screen control groups as child views and keeps the fingers touching them in a map
 * keyed by pointer id. setControls always begins with removeControls, so the group list, the
 * pointer map and the child views are replaced together. Both methods synchronize on the view, so
 * no other synchronized caller sees a swap half done.
 */
package de.peldatec.common.game.android.controls;

import android.content.Context;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.view.View;
import android.widget.FrameLayout;

import java.util.ArrayList;

import unnamed.ControlGroup;

/**
 * Shows the on-screen control groups over a game view and holds the fingers touching them (the
 * game view handles the touches). It is empty until a controller layout is set up
 * (ControllerSetupTask).
 */
public class GameControlsView extends FrameLayout {
    /**
     * the control groups, tried in this order for a touch; entries may be null
     */
    public final ArrayList controlGroups = new ArrayList();
    /**
     * the fingers on the screen by pointer id
     */
    public final SparseArray pointers = new SparseArray();

    public GameControlsView(final Context context, final AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Show the control groups instead of the current ones.
     */
    public synchronized void setControls(final ControlGroup[] groups) {
        removeControls();
        // Null groups are still added, so positions in controlGroups match positions in the given
        // array.
        for (final ControlGroup group : groups) {
            this.controlGroups.add(group);
            if (group != null) {
                for (final View view : group.createViews(getContext())) {
                    // Each view fills its group's area and is placed by margins. An area with left
                    // 10, top 20, width 100 and height 50 gives a 100×50 view at (10, 20).
                    final LayoutParams params = new LayoutParams(group.area.width(), group.area.height());

                    params.leftMargin = group.area.left;
                    params.topMargin = group.area.top;
                    addView(view, params);
                }
            }
        }
    }

    /**
     * Free the control groups.
     */
    public synchronized void removeControls() {
        this.controlGroups.clear();
        this.pointers.clear();
        removeAllViews();
    }
}
