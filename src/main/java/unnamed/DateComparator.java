/*
 * Passes its three ordering settings unchanged to FileSortComparator and adds no behaviour of its
 * own.
 */
package unnamed;

/**
 * Sorts the file list by date, newest first, then name.
 */
public final class DateComparator extends FileSortComparator {
    public DateComparator(int directoryFirstOrder, int extensionOrder, int modifiedOrder) {
        super(directoryFirstOrder, extensionOrder, modifiedOrder);
    }
}
