package unnamed;

import java.io.File;

/**
 * An entry of the file dialog's lists: a file or directory, or a snapshot shown next to its image.
 */
public interface FileEntry {
    /**
     * @return the file, null for an entry without one
     */
    File getFile();

    /**
     * @return the name shown in the list
     */
    String getName();

    /**
     * @return the path the entry stands at in the lists
     */
    String getPath();

    /**
     * @return the key entries without a file are sorted by
     */
    String getSortKey();

    /**
     * @return the file name handed back as the dialog's result
     */
    String getFileName();
}
