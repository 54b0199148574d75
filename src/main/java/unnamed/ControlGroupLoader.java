/*
 * Task that builds one on-screen control. run reads the slot's image name from the manager's
 * current layout, loads the normal and pressed images scaled by the matrix, and places them by
 * slot. It then stores a new ControlGroup with that slot's bindings in controlGroups[index]. The
 * caller sets index before running; a missing name or a failed load leaves the slot as it was.
 */
package unnamed;

import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.util.Log;

import de.peldatec.c64.android.C64View;
import de.peldatec.common.android.ActivityExt;

import java.io.IOException;

/**
 * Builds control group number {@link #index} of an on-screen controller from its images in the
 * controls manager's layout, scaled by the matrix, with the bindings it presses: indexes 0 to 8
 * are the cells of the joystick pad (the directions in the order of AndroidC64.BUTTON_NAMES, then the
 * centre) in the bottom left corner, 9 is the fire button in the bottom right corner; LAYOUT_B
 * swaps the corners. A control the layout leaves out keeps its slot empty.
 */
public final class ControlGroupLoader implements Runnable {
    /**
     * column and row of the pad cells
     */
    public static final int[] COLUMNS = {0, 0, 1, 2, 2, 0, 1, 2, 1}, ROWS = {1, 0, 0, 0, 1, 2, 2, 2, 1};

    public final ControlsManager controlsManager;
    public final Matrix matrix;
    public final ControlGroup[] controlGroups;
    public final KeyBinding[][] bindingGroups;
    public int index;

    public ControlGroupLoader(ControlsManager controlsManager, Matrix matrix, ControlGroup[] controlGroups, KeyBinding[][] bindingGroups) {
        this.controlsManager = controlsManager;
        this.matrix = matrix;
        this.controlGroups = controlGroups;
        this.bindingGroups = bindingGroups;
    }

    @Override
    public final void run() {
        final String[] layout = this.controlsManager.layout;
        // Indexes past the layout's end count as left out.
        final String name = this.index < layout.length ? layout[this.index] : null;

        if (name == null) {
            return;
        }
        final C64View view = this.controlsManager.view;

        try {
            final Bitmap image = BitmapLoader.loadImage(view, name + ".png", this.matrix), pressedImage = BitmapLoader.loadImage(view, name + "_pressed.png", this.matrix);
            final int width = image.getWidth(), height = image.getHeight();
            // Default placement is the bottom right corner, used by the fire slot 9 and any slot
            // beyond the pad table.
            int x = view.getWidth() - width, y = view.getHeight() - height;

            if (this.index < ROWS.length) {
                x = COLUMNS[this.index] * width;
                // Pad cells stack in three rows above the bottom edge: in a 480 px tall view with
                // 100 px images, row 0 sits at y=180 and row 2 at y=380.
                y = view.getHeight() - (3 - ROWS[this.index]) * height;
            }
            // Compared by reference, so only the LAYOUT_B array itself mirrors, even though
            // LAYOUT_A holds the same names; in an 800 px wide view, a 100 px cell at x=0 moves to
            // x=700.
            if (layout == ControlsManager.LAYOUT_B) {
                x = view.getWidth() - x - width;
            }
            final KeyBinding[] bindings = this.bindingGroups[this.index];
            // the fire button is a plain shape, so it shows its name
            final String label = bindings.length == 1 && bindings[0] instanceof FireButton ? ActivityExt.getResourceString(this.controlsManager.activity, "btn_fire") : null;

            this.controlGroups[this.index] = new ControlGroup(new Rect(x, y, x + width, y + height), bindings, image, pressedImage, label);
        } catch (final IOException | RuntimeException e) {
            Log.e(ControlsManager.class.getSimpleName(), "Could not load the controller image " + name, e);
        }
    }
}
