/*
 * Input hub of the C64 view. The nine bindings keep pressed states that updateJoystick ORs into
 * the selected joystick port, and keyBindings maps Android key codes to those bindings. toKeyName
 * names the C64 key for a key event. applyKeyMappings rebuilds the key map from preferences;
 * emulator must be set before joystick updates have any effect.
 */
package unnamed;

import android.util.SparseArray;
import android.view.KeyEvent;

import de.peldatec.c64.android.AndroidC64;
import de.peldatec.c64.android.C64View;
import de.peldatec.c64.android.R;
import de.peldatec.common.game.android.controls.GameControlsView;

import java.util.Arrays;
import java.util.List;

/**
 * The input controls of the C64 view: the joystick bindings, the keys bound to them and the
 * on-screen controls. The directional pad and its centre are bound to the joystick (the
 * orientation sensor presses them too, see C64View.onSensorChanged), as are the keys assigned in
 * the ButtonAssignmentDialog; other keys go to the C64 keyboard.
 */
public final class ControlsManager {
    /**
     * Images (assets/drawable/NAME.png, pressed: NAME_pressed.png) of the on-screen controller
     * layouts by the index of their ControlGroupLoader: the eight directions of the pad in the order of
     * AndroidC64.BUTTON_NAMES, its centre, then fire; null leaves a control out. LAYOUT_B is LAYOUT_A with
     * the pad on the right, LAYOUT_C a pad without diagonals.
     */
    public static final String[] LAYOUT_A = {"pad", "pad", "pad", "pad", "pad", "pad", "pad", "pad", "pad", "fire"},
            LAYOUT_B = {"pad", "pad", "pad", "pad", "pad", "pad", "pad", "pad", "pad", "fire"},
            LAYOUT_C = {"pad", null, "pad", null, "pad", null, "pad", null, "pad", "fire"};

    public final AndroidC64 activity;
    public final C64View view;
    public C64Machine emulator;
    public final GameControlsView controlsView;
    /**
     * Direction bits in the joystick port value are up 1, down 2, left 4 and right 8; the diagonal
     * bindings join two of them, so Up_Left has 1 | 4 = 5.
     */
    public final AxisBinding leftAxis = new AxisBinding(this, "Left", 1 << 2), rightAxis = new AxisBinding(this, "Right", 1 << 3),
            upAxis = new AxisBinding(this, "Up", 1), downAxis = new AxisBinding(this, "Down", 1 << 1);
    public final FireButton fireButton = new FireButton(this);
    /**
     * the bindings named as in AndroidC64.BUTTON_NAMES
     */
    public final List<KeyBinding> bindings = Arrays.asList(leftAxis, new KeyBinding(this, "Up_Left", upAxis.bits | leftAxis.bits), upAxis,
            new KeyBinding(this, "Up_Right", upAxis.bits | rightAxis.bits), rightAxis, new KeyBinding(this, "Down_Left", downAxis.bits | leftAxis.bits),
            downAxis, new KeyBinding(this, "Down_Right", downAxis.bits | rightAxis.bits), fireButton);
    /**
     * bindings by key code
     */
    public final SparseArray<KeyBinding> keyBindings = new SparseArray<>();
    /**
     * a touch outside the on-screen controls has no function
     */
    public final TouchHandler touchHandler = (x, y) -> false;
    /**
     * the on-screen controller (preference "ButtonsType"): 0 none, 3 layout B, 4 layout C, else
     * layout A
     */
    public int controllerType;
    /**
     * the layout the ControlGroupLoaders build, set by the ControllerSetupTask
     */
    public String[] layout = LAYOUT_A;

    public ControlsManager(AndroidC64 activity, C64View view) {
        this.activity = activity;
        this.view = view;
        this.controlsView = (GameControlsView) activity.findViewById(R.id.controls);
        // findViewById runs here, so the activity must already have set a layout containing
        // R.id.controls before this is built.
        applyKeyMappings();
    }

    /**
     * Bind the directional pad to the directions and its centre to fire, then the keys assigned in
     * the ButtonAssignmentDialog (preferences "Key_" + binding name), which take their key from
     * the pad.
     */
    public final void applyKeyMappings() {
        final AppPrefs prefs = this.activity.getAppPrefs();

        // The map is rebuilt from scratch, so a key removed from the preferences stops working
        // after the next call.
        this.keyBindings.clear();
        this.keyBindings.put(KeyEvent.KEYCODE_DPAD_LEFT, this.leftAxis);
        this.keyBindings.put(KeyEvent.KEYCODE_DPAD_RIGHT, this.rightAxis);
        this.keyBindings.put(KeyEvent.KEYCODE_DPAD_UP, this.upAxis);
        this.keyBindings.put(KeyEvent.KEYCODE_DPAD_DOWN, this.downAxis);
        this.keyBindings.put(KeyEvent.KEYCODE_DPAD_CENTER, this.fireButton);
        // Assigned keys are added after the pad defaults, so a key assigned in the preferences
        // replaces its pad default; the -1 default and KEYCODE_UNKNOWN (0) are skipped. If two
        // bindings are given the same key, the one later in the list wins.
        for (final KeyBinding binding : this.bindings) {
            final int keyCode = prefs.getInt("Key_" + binding.name, -1);

            if (keyCode > KeyEvent.KEYCODE_UNKNOWN) {
                this.keyBindings.put(keyCode, binding);
            }
        }
    }

    /**
     * The binding of a key, or null if the key is not bound.
     */
    public final KeyBinding findBinding(int keyCode) {
        return this.keyBindings.get(keyCode);
    }

    /**
     * Set the bits of the pressed bindings in the joystick port that the emulator's joystick id
     * selects.
     */
    public final synchronized void updateJoystick() {
        // Read once, so the null check and the write use the same machine.
        final C64Machine c64 = this.emulator;

        if (c64 != null) {
            int bits = 0;

            for (final KeyBinding binding : this.bindings) {
                if (binding.pressed) {
                    // OR merges duplicates: holding Up and Right together gives 1 | 8 = 9, the
                    // same as Up_Right alone.
                    bits |= binding.bits;
                }
            }
            // The whole port value is replaced, so a released binding loses its bits on the next
            // call; joystickId picks which port receives it.
            c64.joystickPorts[c64.joystickId].pressed = bits;
        }
    }

    /**
     * The name of the C64 key (see Keyboard) for a key event, or null if there is none.
     */
    public static String toKeyName(KeyEvent event) {
        if (event == null) {
            return null;
        }
        switch (event.getKeyCode()) {
            case KeyEvent.KEYCODE_ENTER:
                return "ENTER";
            case KeyEvent.KEYCODE_DEL:
                return "DEL";
            case KeyEvent.KEYCODE_SPACE:
                return "SPACE";
            default:
                // getUnicodeChar gives 0 for keys without a character, hence null; letters come
                // out in upper case, so 'a' gives "A".
                final int c = event.getUnicodeChar();
                return c > 0 ? String.valueOf((char) c).toUpperCase() : null;
        }
    }
}
