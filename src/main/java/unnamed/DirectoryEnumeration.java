package unnamed;

import java.util.Enumeration;
import java.util.NoSuchElementException;

public final class DirectoryEnumeration implements Enumeration {
    public final SectorIterator r;
    public DiskDirectoryEntry nextObject;

    public DirectoryEnumeration(D64Disk disk) {
        this.r = new SectorIterator(disk, false);
        this.nextObject = null;
    }

    @Override // java.util.Enumeration
    public final DiskDirectoryEntry nextElement() {
        DiskDirectoryEntry diskDirectoryEntry = this.nextObject;
        this.nextObject = null;
        while (diskDirectoryEntry == null) {
            byte[] nextElement = this.r.nextElement();
            // Entries with a zero type byte are skipped.
            if ((nextElement[2] & 255) != 0) {
                diskDirectoryEntry = DiskImage.parseEntry(nextElement);
            }
        }
        return diskDirectoryEntry;
    }

    @Override // java.util.Enumeration
    public final boolean hasMoreElements() {
        try {
            this.nextObject = nextElement();
            return true;
        } catch (NoSuchElementException | IndexOutOfBoundsException unused) {
            return false;
        }
    }
}
