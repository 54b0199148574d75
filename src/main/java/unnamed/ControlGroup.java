/*
 * On-screen control that ties a rectangle in the C64 view to key bindings and two image views.
 * handleTouch follows each finger through its TouchPointer, pressing the control the finger comes
 * onto and releasing the one it left. setPressed updates both the bindings and which image shows.
 * createViews must run before the images can switch; until then only the bindings change.
 */
package unnamed;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Rect;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

/**
 * An on-screen control, e.g. a direction of the joystick pad or the fire button: a finger on its
 * area presses its bindings, and shows its pressed image instead of its image.
 */
public final class ControlGroup {
    /**
     * the area of the control in the C64 view
     */
    public final Rect area;
    public final KeyBinding[] bindings;
    public final Bitmap image, pressedImage;
    /**
     * the word shown on the control, or null
     */
    public final String label;
    /**
     * the image views (image, pressed image), made by createViews
     */
    public ImageView[] imageViews;

    public ControlGroup(Rect area, KeyBinding[] bindings, Bitmap image, Bitmap pressedImage, String label) {
        this.area = area;
        this.bindings = bindings;
        this.image = image;
        this.pressedImage = pressedImage;
        this.label = label;
    }

    /**
     * Whether the position lies within the group's area.
     */
    public final boolean contains(int x, int y) {
        return this.area.contains(x, y);
    }

    /**
     * Handle a touch action at the position: a finger coming onto the control presses its
     * bindings and releases those of the control it left; a finger lifted releases the bindings
     * of the control it was on. Returns true if the action was handled.
     */
    public final boolean handleTouch(int action, int x, int y, TouchPointer pointer) {
        // The position is stored for every action, including ones that return false.
        pointer.lastX = x;
        pointer.lastY = y;
        switch (action) {
            case MotionEvent.ACTION_DOWN:
            case MotionEvent.ACTION_POINTER_DOWN:
            case MotionEvent.ACTION_MOVE:
                // Nothing happens while the finger stays on this control, so bindings are pressed
                // once per entry; coming from another control releases that one before pressing
                // this one, so one finger never holds two controls.
                if (pointer.target != this) {
                    if (pointer.target != null) {
                        pointer.target.setPressed(false);
                    }
                    setPressed(true);
                    pointer.target = this;
                }
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_POINTER_UP:
            case MotionEvent.ACTION_CANCEL:
                // Lifting releases whatever control the pointer holds, which may be a different
                // group than this one; with none held, the action is still reported as handled.
                if (pointer.target != null) {
                    pointer.target.setPressed(false);
                    pointer.target = null;
                }
                return true;
            default:
                return false;
        }
    }

    /**
     * Press or release the bindings and show the fitting image.
     */
    public final void setPressed(boolean pressed) {
        for (final KeyBinding binding : this.bindings) {
            if (pressed) {
                binding.press();
            } else {
                binding.release();
            }
        }
        // Before createViews the views are null and only the bindings change.
        if (this.imageViews != null) {
            // Exactly one of the two images is visible: index 0 when released, index 1 when
            // pressed.
            this.imageViews[0].setVisibility(pressed ? View.INVISIBLE : View.VISIBLE);
            this.imageViews[1].setVisibility(pressed ? View.VISIBLE : View.INVISIBLE);
        }
    }

    /**
     * Make the views showing the group: its image, its pressed image (hidden) and its label.
     */
    public final View[] createViews(Context context) {
        this.imageViews = new ImageView[2];
        for (int i = 0; i < 2; i++) {
            this.imageViews[i] = new ImageView(context);
            this.imageViews[i].setImageBitmap(i == 0 ? this.image : this.pressedImage);
            this.imageViews[i].setScaleType(ImageView.ScaleType.FIT_XY);
        }
        // The pressed image starts hidden, matching an unpressed control.
        this.imageViews[1].setVisibility(View.INVISIBLE);
        if (this.label == null) {
            // Without a label, the imageViews array itself is returned, so the caller holds the
            // same array the group later switches.
            return this.imageViews;
        }
        final TextView labelView = new TextView(context);

        labelView.setText(this.label);
        labelView.setTextColor(Color.WHITE);
        labelView.setGravity(Gravity.CENTER);
        // Text size is a quarter of the unpressed image's height in pixels, for example 25 px on a
        // 100 px image.
        labelView.setTextSize(TypedValue.COMPLEX_UNIT_PX, this.image.getHeight() / 4f);
        return new View[]{this.imageViews[0], this.imageViews[1], labelView};
    }

    /**
     * The images showing the group.
     */
    public final ImageView[] getImageViews() {
        return this.imageViews;
    }
}
