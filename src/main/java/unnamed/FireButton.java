/*
 * Registers a key binding named Fire with the bit mask 1 << 4, which is 16.
 */
package unnamed;

/**
 * The joystick's fire button.
 */
public final class FireButton extends KeyBinding {
    public FireButton(ControlsManager controls) {
        super(controls, "Fire", 1 << 4);
    }
}
