/*
 * Parses a tape archive held in memory into directory entries. load keeps the bytes and reads the
 * tape name. keys then walks the entry table and builds one directory entry for each used slot.
 * load must come first, because keys reads data.
 */
package unnamed;

import java.util.Enumeration;
import java.util.Vector;

/**
 * Reads a .t64 tape archive: a 64-byte header (tape name at $28), then 32-byte entries (entry
 * type, file type, start and end address, data offset at 8, name at 16).
 */
public final class T64Reader extends ArchiveReader {
    /** Added to the data offset of every entry. */
    public int offset;

    @Override
    public final void load(byte[] data) {
        this.data = data;
        position = 0;
        // Tape name: 24 bytes from $28, trimmed.
        description = DiskStrings.readString(data, 0x28, 24).trim();
    }

    @Override
    public final Enumeration keys() {
        Vector entries = new Vector();
        // Entry count, little-endian from bytes $22-$23.
        int count = (data[0x22] & 0xFF) | (data[0x23] & 0xFF) << 8;
        // Stops after count entries, or when an entry would run past the data: entry i ends at
        // 0x40+32*i+32, which is 0x60+32*i.
        for (int i = 0; i < count && 0x60 + 32 * i <= data.length; i++) {
            int at = 0x40 + 32 * i;
            // Slots whose entry type byte is 0 are skipped.
            if (data[at] != 0) {
                int start = (data[at + 2] & 0xFF) | (data[at + 3] & 0xFF) << 8;
                int end = (data[at + 4] & 0xFF) | (data[at + 5] & 0xFF) << 8;
                // 24-bit little-endian data offset; offset is added to it when the entry is built.
                int location = (data[at + 8] & 0xFF) | (data[at + 9] & 0xFF) << 8 | (data[at + 10] & 0xFF) << 16;
                entries.addElement(new DiskDirectoryEntry(DiskStrings.readString(data, at + 16, 16).trim(),
                        data[at] & 0xFF, start, end, location + offset, data[at + 1] & 0xFF));
            }
        }
        return entries.elements();
    }
}
