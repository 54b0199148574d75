/*
 * Holds one joystick's pressed bits and turns them into the active-low value that CIA1 reads. The
 * bits are saved to a snapshot and restored as a single int.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/**
 * A joystick in one of the two control ports. {@link #pressed} holds the active directions and
 * fire button (bit 0 up, 1 down, 2 left, 3 right, 4 fire); the CIA reads them active low.
 */
public final class JoystickPort implements Persistable {
    public int pressed;

    /** The port's lines as CIA1 reads them: 0xFF when idle, a pressed bit reads 0. */
    public final int getMask() {
        // Example: up and fire pressed (0x11) gives 0xEE; the & 0xFF drops the high bits that ~
        // sets.
        return ~pressed & 0xFF;
    }

    @Override
    public final void readState(DataInputStream in) throws IOException {
        pressed = in.readInt();
    }

    @Override
    public final void writeState(DataOutputStream out) throws IOException {
        out.writeInt(pressed);
    }
}
