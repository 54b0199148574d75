/*
 * Hands its three ordering settings unchanged to FileSortComparator and adds no logic of its own.
 */
package unnamed;

/**
 * Sorts the file list by name.
 */
public final class NameComparator extends FileSortComparator {
    public NameComparator(int directoryFirstOrder, int extensionOrder, int modifiedOrder) {
        super(directoryFirstOrder, extensionOrder, modifiedOrder);
    }
}
