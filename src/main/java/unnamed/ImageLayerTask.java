package unnamed;

import android.graphics.Matrix;

/**
 * Builds control group number {@link #index} of an on-screen controller from its images, scaled
 * by the matrix, with the bindings it presses. No controller images are known
 * (ControlsManager.LAYOUT_A to C are empty), so no group is built and the slot stays empty.
 */
public final class ImageLayerTask implements Runnable {
    public final ControlsManager controlsManager;
    public final Matrix matrix;
    public final ControlGroup[] controlGroups;
    public final KeyBinding[][] bindingGroups;
    public int index;

    public ImageLayerTask(ControlsManager controlsManager, Matrix matrix, ControlGroup[] controlGroups, KeyBinding[][] bindingGroups) {
        this.controlsManager = controlsManager;
        this.matrix = matrix;
        this.controlGroups = controlGroups;
        this.bindingGroups = bindingGroups;
    }

    @Override
    public final void run() {
    }
}
