package unnamed;

/**
 * Sorts the file list by name.
 */
public final class NameComparator extends FileSortComparator {
    public NameComparator(int directoryFirstOrder, int nameOrder, int modifiedOrder) {
        super(directoryFirstOrder, nameOrder, modifiedOrder);
    }
}
