package unnamed;

/**
 * The joystick's fire button.
 */
public final class FireButton extends KeyBinding {
    public FireButton() {
        super("Fire");
    }
}
