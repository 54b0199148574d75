package unnamed;

import android.util.SparseArray;
import android.view.KeyEvent;

import de.peldatec.c64.android.AndroidC64;
import de.peldatec.c64.android.C64View;
import de.peldatec.common.game.android.controls.GameControlsView;

import java.util.Arrays;
import java.util.List;

/**
 * The input controls of the C64 view: the joystick bindings, the keys bound to them and the
 * on-screen controls. The directional pad and its centre are bound to the joystick (the
 * orientation sensor presses them too, see C64View.onSensorChanged); other keys go to the C64
 * keyboard.
 */
public final class ControlsManager {
    /**
     * image names of the on-screen controller layouts; no images are known, so none is shown
     */
    public static final String[] LAYOUT_A = {}, LAYOUT_B = {}, LAYOUT_C = {};

    public final AndroidC64 activity;
    public final C64View view;
    public C64Machine emulator;
    public final GameControlsView controlsView = new GameControlsView();
    public final AxisBinding leftAxis = new AxisBinding("Left"), rightAxis = new AxisBinding("Right"),
            upAxis = new AxisBinding("Up"), downAxis = new AxisBinding("Down");
    public final FireButton fireButton = new FireButton();
    public final List<KeyBinding> bindings = Arrays.asList(leftAxis, rightAxis, upAxis, downAxis, fireButton);
    /**
     * bindings by key code
     */
    public final SparseArray<KeyBinding> keyBindings = new SparseArray<>();
    /**
     * a touch outside the on-screen controls has no function
     */
    public final TouchHandler touchHandler = (x, y) -> false;
    /**
     * the on-screen controller: 0 none, 3 layout B, 4 layout C, else layout A
     */
    public int controllerType = 0;
    /**
     * the kind of on-screen buttons (preference "ButtonsType")
     */
    public int buttonsType = 2;

    public ControlsManager(AndroidC64 activity, C64View view) {
        this.activity = activity;
        this.view = view;
        this.keyBindings.put(KeyEvent.KEYCODE_DPAD_LEFT, this.leftAxis);
        this.keyBindings.put(KeyEvent.KEYCODE_DPAD_RIGHT, this.rightAxis);
        this.keyBindings.put(KeyEvent.KEYCODE_DPAD_UP, this.upAxis);
        this.keyBindings.put(KeyEvent.KEYCODE_DPAD_DOWN, this.downAxis);
        this.keyBindings.put(KeyEvent.KEYCODE_DPAD_CENTER, this.fireButton);
    }

    /**
     * The binding of a key, or null if the key is not bound.
     */
    public final KeyBinding findBinding(int keyCode) {
        return this.keyBindings.get(keyCode);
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
                final int c = event.getUnicodeChar();
                return c > 0 ? String.valueOf((char) c).toUpperCase() : null;
        }
    }
}
