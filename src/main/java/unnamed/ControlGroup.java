package unnamed;

import android.widget.ImageView;

/**
 * A group of on-screen controls, e.g. the joystick directions or the fire button.
 */
public interface ControlGroup {
    /**
     * Whether the position lies within the group's area.
     */
    boolean contains(int x, int y);

    /**
     * Handle a touch action at the position; returns true if it was handled.
     */
    boolean handleTouch(int action, int x, int y, TouchPointer pointer);

    /**
     * The images showing the group.
     */
    ImageView[] getImageViews();
}
