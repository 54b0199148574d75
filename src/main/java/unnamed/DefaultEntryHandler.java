package unnamed;

/**
 * Sorts the file list by name.
 */
public final class DefaultEntryHandler extends FileSortComparator {
    public DefaultEntryHandler(int directoryFirstOrder, int nameOrder, int modifiedOrder) {
        super(directoryFirstOrder, nameOrder, modifiedOrder);
    }
}
