/*
 * Lists the sort orders of the file list, each tied to the comparator class that serves as the key
 * for finding its comparator.
 */
package unnamed;

/**
 * The orders of the file list, each with the class of its comparator in FileBrowser's handler map.
 * FileBrowser.postSectionKey depends on the order of the constants.
 */
public enum SortOrder {
    DIRECTORY_AND_NAME(DirectoryAndNameComparator.class),
    NAME(NameComparator.class),
    EXTENSION(ExtensionComparator.class),
    DATE(DateComparator.class);

    /**
     * Key into the map of comparators by class (TypeHandlerMap).
     */
    public final Class comparatorClass;

    SortOrder(Class comparatorClass) {
        this.comparatorClass = comparatorClass;
    }
}
