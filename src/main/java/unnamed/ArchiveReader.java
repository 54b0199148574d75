/*
 * Subclasses parse the bytes given to load by stepping position through readBytes, then list the
 * files via keys.
 */
package unnamed;

import java.util.Arrays;
import java.util.Enumeration;

/**
 * Reads a file archive that is not a disk (a tape image or a single program file), for
 * {@link ImageAdapter}.
 */
public abstract class ArchiveReader {
    public byte[] data;
    /** Where {@link #readBytes(int)} goes on. */
    public int position;
    /** Shown as the name of the "disk". */
    public String description = "";

    /** Takes the next count bytes; bytes past the end read as 0. */
    public final byte[] readBytes(int count) {
        // With 10 bytes, position 8 and count 4 this returns two bytes and two zeros and moves
        // position to 12; a position past data.length throws.
        byte[] bytes = Arrays.copyOfRange(data, position, position + count);
        position += count;
        return bytes;
    }

    public abstract void load(byte[] data);

    /** The files, as {@link DiskDirectoryEntry} elements. */
    public abstract Enumeration keys();
}
