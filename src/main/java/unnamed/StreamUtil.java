/*
 * Shared read and write routines that keep snapshot sections in a matching format: int arrays with
 * their length in front, arrays of parts in order, and a marker at the end of each section.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/**
 * Snapshot helpers: int arrays, arrays of parts, and the section marker.
 */
public final class StreamUtil {
    /** Written after each section of a snapshot. */
    public static final int MARKER = Integer.MAX_VALUE;

    /**
     * Requires the stored length to equal the array's length before any value is read; for
     * example, a stored 16 for a 4-element array fails, so state sized for another machine is
     * rejected.
     */
    public static void readInts(DataInputStream in, int[] values) throws IOException {
        if (in.readInt() != values.length) {
            throw new IOException("Snapshot does not match this machine");
        }
        for (int i = 0; i < values.length; i++) {
            values[i] = in.readInt();
        }
    }

    public static void writeInts(DataOutputStream out, int[] values) throws IOException {
        out.writeInt(values.length);
        for (int value : values) {
            out.writeInt(value);
        }
    }

    /**
     * Reads the parts in array order, so the array must list them in the same order that was
     * passed to writeAll.
     */
    public static void readAll(DataInputStream in, Persistable[] parts) throws IOException {
        for (Persistable part : parts) {
            part.readState(in);
        }
    }

    public static void writeAll(DataOutputStream out, Persistable[] parts) throws IOException {
        for (Persistable part : parts) {
            part.writeState(out);
        }
    }

    /**
     * Reads the marker that ends a section; anything else means the snapshot is damaged.
     */
    public static void readMarker(DataInputStream in) throws IOException {
        // A stream misread earlier in the section usually lands on some other value here, so the
        // failure shows at the end of the section.
        if (in.readInt() != MARKER) {
            throw new IOException("Snapshot is damaged");
        }
    }
}
