/*
 * Implementations such as JoystickPort and Keyboard write their fields with DataOutputStream and
 * read them back field for field.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/**
 * An emulator part whose state can be written to a snapshot and read back in the same order.
 */
public interface Persistable {
    void readState(DataInputStream in) throws IOException;

    void writeState(DataOutputStream out) throws IOException;
}
