/*
 * Compares two FileEntry objects by the string order of their sort keys; kind is stored but never
 * consulted.
 */
package unnamed;

import java.util.Comparator;

/**
 * Orders the entries of one scanned directory by their sort keys, so a snapshot follows its image.
 */
public final class FileEntryComparator implements Comparator {
    public final byte kind;

    public FileEntryComparator(byte kind) {
        this.kind = kind;
    }

    @Override
    public final int compare(Object one, Object other) {
        // Both arguments must be FileEntry objects with non-null sort keys, or the cast or
        // compareTo throws.
        return ((FileEntry) one).getSortKey().compareTo(((FileEntry) other).getSortKey());
    }
}
