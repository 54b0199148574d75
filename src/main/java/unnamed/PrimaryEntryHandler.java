package unnamed;

/**
 * Sorts the file list by directory, then name.
 */
public final class PrimaryEntryHandler extends FileSortComparator {
    public PrimaryEntryHandler(int directoryFirstOrder, int nameOrder, int modifiedOrder) {
        super(directoryFirstOrder, nameOrder, modifiedOrder);
    }
}
