package unnamed;

/**
 * A named control (a joystick direction, the fire button ...) that keys or on-screen controls
 * press and release. A pressed binding counts its hold time; a positive delay releases it once
 * that many milliseconds have passed (C64View.onEvent).
 */
public class KeyBinding {
    public final String name;
    public volatile boolean pressed;
    public long holdTime;
    public long delay;

    public KeyBinding(String name) {
        this.name = name;
    }

    public void press() {
        this.pressed = true;
        this.holdTime = 0;
    }

    public void release() {
        this.pressed = false;
        this.delay = 0;
    }
}
