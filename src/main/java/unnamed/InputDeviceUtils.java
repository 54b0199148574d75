/*
 * Asks the system for every input device id and looks for a device whose sources include a gamepad
 * or a joystick.
 */
package unnamed;

import android.view.InputDevice;

/**
 * Input device helpers.
 */
public final class InputDeviceUtils {
    /**
     * Whether a game controller (gamepad or joystick) is attached.
     */
    public static boolean isGameControllerAttached() {
        for (final int id : InputDevice.getDeviceIds()) {
            // getDevice returns null for an id whose device has gone since getDeviceIds, hence the
            // null test.
            final InputDevice device = InputDevice.getDevice(id);
            // Source constants include their class bits, so the whole constant must be present,
            // not just any bit of it.
            if (device != null && ((device.getSources() & InputDevice.SOURCE_GAMEPAD) == InputDevice.SOURCE_GAMEPAD
                    || (device.getSources() & InputDevice.SOURCE_JOYSTICK) == InputDevice.SOURCE_JOYSTICK)) {
                return true;
            }
        }
        return false;
    }
}
