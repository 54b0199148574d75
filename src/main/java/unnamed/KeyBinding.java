/*
 * One pressable control that reports every state change to its ControlsManager, which brings the
 * joystick up to date after each press and release.
 */
package unnamed;

/**
 * A named control (a joystick direction, the fire button ...) that keys or on-screen controls
 * press and release. A pressed binding counts its hold time; a positive delay releases it once
 * that many milliseconds have passed (C64View.onEvent). While pressed, its joystick bits (see
 * JoystickPort) are set in the port the C64 reads the joystick from.
 */
public class KeyBinding {
    public final ControlsManager controls;
    public final String name;
    /**
     * the JoystickPort bits this binding sets while pressed
     */
    public final int bits;
    /**
     * volatile, so a change made on one thread is seen by threads that read it.
     */
    public volatile boolean pressed;
    public long holdTime;
    public long delay;

    public KeyBinding(ControlsManager controls, String name, int bits) {
        this.controls = controls;
        this.name = name;
        this.bits = bits;
    }

    /**
     * Press until released.
     */
    public void press() {
        // A delay of 0 means no timed release; holdTime starts again from 0 for this press.
        this.pressed = true;
        this.holdTime = 0;
        this.delay = 0;
        this.controls.updateJoystick();
    }

    public void release() {
        this.pressed = false;
        // holdTime keeps its value; only the pressed flag and the timed release are cleared.
        this.delay = 0;
        this.controls.updateJoystick();
    }
}
