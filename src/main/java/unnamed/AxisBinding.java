/*
 * A binding that can be pressed for a set time: the hold time goes into delay right after the
 * press.
 */
package unnamed;

/**
 * A joystick direction.
 */
public final class AxisBinding extends KeyBinding {
    public AxisBinding(ControlsManager controls, String name, int bit) {
        super(controls, name, bit);
    }

    /**
     * Press for the given time, then release automatically.
     */
    public final void pressFor(long millis) {
        press();
        this.delay = millis;
    }
}
