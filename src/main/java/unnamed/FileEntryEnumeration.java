/*
 * Yields exactly one directory entry built from the archive reader's bytes, then reports no more
 * elements.
 */
package unnamed;

import java.util.Enumeration;
import java.util.NoSuchElementException;

/**
 * The one file of a single-file archive: kind 0 a .p00 (name at 8, program at 26), kind 1 a .prg
 * (program at 0, named after the archive's description).
 */
public final class FileEntryEnumeration implements Enumeration {
    public final ArchiveReader reader;
    public final byte kind;
    public boolean done;

    public FileEntryEnumeration(ArchiveReader reader, byte kind) {
        this.reader = reader;
        this.kind = kind;
    }

    @Override
    public final boolean hasMoreElements() {
        return !done;
    }

    @Override
    public final DiskDirectoryEntry nextElement() {
        if (done) {
            throw new NoSuchElementException();
        }
        // Set before any data is read, so even a read that throws ends the enumeration.
        done = true;
        byte[] data = reader.data;
        int location = kind == 0 ? 26 : 0;
        String name = kind == 0 ? DiskStrings.readString(data, 8, 16) : reader.description;
        // The load address is the two bytes at the program start, low byte first: bytes 0x01 and
        // 0x08 give 0x0801. At least location + 2 bytes must be present.
        return new DiskDirectoryEntry(name, (data[location] & 0xFF) | (data[location + 1] & 0xFF) << 8, location);
    }
}
