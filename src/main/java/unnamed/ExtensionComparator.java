/*
 * Passes its three ordering settings unchanged to FileSortComparator, which does all the
 * comparing.
 */
package unnamed;

/**
 * Sorts the file list by extension, then name.
 */
public final class ExtensionComparator extends FileSortComparator {
    public ExtensionComparator(int directoryFirstOrder, int extensionOrder, int modifiedOrder) {
        super(directoryFirstOrder, extensionOrder, modifiedOrder);
    }
}
