/*
 * An IOException subtype that only passes a message to its parent.
 */
package unnamed;

import java.io.IOException;

/**
 * A part cannot be written to a snapshot in its current state.
 */
public class SerializationException extends IOException {
    public SerializationException(String message) {
        super(message);
    }
}
