/*
 * Subclass that adds no ordering of its own and only passes its three sort-order settings to
 * FileSortComparator.
 */
package unnamed;

/**
 * Sorts the file list by directory, then name.
 */
public final class DirectoryAndNameComparator extends FileSortComparator {
    public DirectoryAndNameComparator(int directoryFirstOrder, int extensionOrder, int modifiedOrder) {
        super(directoryFirstOrder, extensionOrder, modifiedOrder);
    }
}
