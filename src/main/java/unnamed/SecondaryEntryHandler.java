package unnamed;

/**
 * Sorts the file list by extension, then name.
 */
public final class SecondaryEntryHandler extends FileSortComparator {
    public SecondaryEntryHandler(int directoryFirstOrder, int nameOrder, int modifiedOrder) {
        super(directoryFirstOrder, nameOrder, modifiedOrder);
    }
}
