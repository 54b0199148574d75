/*
 * Turns a non-extending DirectoryIterator into an Enumeration of parsed DiskDirectoryEntry objects
 * and skips raw slots whose type byte is zero. hasMoreElements works by fetching the next entry
 * ahead of time and keeping it in next, and the following nextElement call returns that entry
 * first. The end of the directory shows up as an exception from the iterator, which
 * hasMoreElements turns into false.
 */
package unnamed;

import java.util.Enumeration;
import java.util.NoSuchElementException;

/**
 * The files in the directory of a D64 image, skipping the empty entries.
 */
public final class DirectoryEnumeration implements Enumeration {
    public final DirectoryIterator entries;
    public DiskDirectoryEntry next;

    public DirectoryEnumeration(D64Disk disk) {
        this.entries = new DirectoryIterator(disk, false);
        this.next = null;
    }

    @Override // java.util.Enumeration
    public final DiskDirectoryEntry nextElement() {
        DiskDirectoryEntry entry = this.next;
        // Clearing next here stops a prefetched entry from being returned a second time by a later
        // call.
        this.next = null;
        while (entry == null) {
            byte[] raw = this.entries.nextElement();
            // Entries with a zero type byte are skipped.
            if ((raw[2] & 255) != 0) {
                entry = DiskImage.parseEntry(raw);
            }
        }
        return entry;
    }

    @Override // java.util.Enumeration
    public final boolean hasMoreElements() {
        try {
            this.next = nextElement();
            return true;
        } catch (NoSuchElementException | IndexOutOfBoundsException unused) {
            return false;
        }
    }
}
