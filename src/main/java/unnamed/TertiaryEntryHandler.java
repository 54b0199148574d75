package unnamed;

/**
 * Sorts the file list by date, newest first, then name.
 */
public final class TertiaryEntryHandler extends FileSortComparator {
    public TertiaryEntryHandler(int directoryFirstOrder, int nameOrder, int modifiedOrder) {
        super(directoryFirstOrder, nameOrder, modifiedOrder);
    }
}
