/*
 * Orders file entries by adding up signed terms. compare casts both objects to FileEntry.
 * compareEntries rebuilds path-carrying FileItems from a File and then compares either by sort key
 * or with compareFiles. compareFiles puts the parent-directory marker first, then sums weighted
 * -1/0/1 terms for containing directory, name, extension and newest-first modification time.
 */
package unnamed;

import java.io.File;
import java.util.Comparator;

public abstract class FileSortComparator implements Comparator {

    /**
     * Weight of the directory term: 0 turns it off and a negative value reverses it; the
     * constructor narrows the value to a byte.
     */
    public final byte directoryFirstOrder;

    public final byte extensionOrder;

    /**
     * Weight of the newest-first time term, with the same rules as the directory weight.
     */
    public final byte modifiedOrder;

    public FileSortComparator(int directoryFirstOrder, int extensionOrder, int modifiedOrder) {
        this.directoryFirstOrder = (byte) directoryFirstOrder;
        this.extensionOrder = (byte) extensionOrder;
        this.modifiedOrder = (byte) modifiedOrder;
    }

    /**
     * Returns 1 when fileA shares fileB's parent path and -1 when fileA is that parent; otherwise
     * it compares fileA's path with the parent path, and with no parent it falls back to
     * File.compareTo.
     */
    public static int compareWithParent(File fileA, File fileB) {
        String parentFolder = FileMetadataCache.getParentPath(fileB);
        if (parentFolder == null) {
            return fileA.compareTo(fileB);
        }
        if (parentFolder.equals(FileMetadataCache.getParentPath(fileA))) {
            return 1;
        }
        if (fileA.getPath().equals(parentFolder)) {
            return -1;
        }
        return fileA.getPath().compareTo(parentFolder);
    }

    public final int compareEntries(FileEntry one, FileEntry other) {
        // A FileItem with a path is replaced by one built from a File of that path, and the
        // comparison restarts with it.
        if (one instanceof FileItem) {
            FileItem item = (FileItem) one;
            if (item.path != null) {
                File file = new File(item.path);
                return compareEntries(new FileItem(file), other);
            }
        }
        if (other instanceof FileItem) {
            FileItem item = (FileItem) other;
            if (item.path != null) {
                File file = new File(item.path);
                return compareEntries(one, new FileItem(file));
            }
        }
        // If either entry lacks a File, only the sort keys decide.
        if (one.getFile() == null || other.getFile() == null) {
            return one.getSortKey().compareTo(other.getSortKey());
        } else {
            return compareFiles(one.getFile(), other.getFile());
        }
    }

    public int compareFiles(File fileA, File fileB) {
        if (FileBrowser.PARENT_DIR.equals(fileA)) {
            return -1;
        } else if (FileBrowser.PARENT_DIR.equals(fileB)) {
            return 1;
        }
        int compare = 0;
        if (this.directoryFirstOrder != 0) {
            // A file is keyed by its parent directory, so siblings share one directory key.
            File fileDirectoryA = FileMetadataCache.isDirectory(fileA) ? fileA : fileA.getParentFile();
            File fileDirectoryB = FileMetadataCache.isDirectory(fileB) ? fileB : fileB.getParentFile();
            if (fileDirectoryA != null && fileDirectoryB != null) {
                // Clamped to -1..1 so that each criterion adds at most its weight.
                compare = Math.max(-1, fileDirectoryA.compareTo(fileDirectoryB));
                compare = Math.min(1, compare);
                // a directory comes before the files in it
                if (compare == 0 && fileDirectoryA == fileA ^ fileDirectoryB == fileB) {
                    compare = fileDirectoryA == fileA ? -1 : 1;
                }
            }
            compare *= this.directoryFirstOrder;
        }
        String nameA = fileA.getName();
        String nameB = fileB.getName();
        // Name always has weight 1 and terms can cancel: with directory weight 2, a later
        // directory (+2) and an earlier name (-1) still give +1, but with weight 1 they sum to 0.
        compare += Math.min(1, Math.max(-1, nameA.compareTo(nameB)));
        if (this.extensionOrder != 0) {
            compare = (Math.min(1, Math.max(-1, FileMetadataCache.getFileExtension(nameA).compareTo(FileMetadataCache.getFileExtension(nameB)))) * this.extensionOrder) + compare;
        }
        if (this.modifiedOrder != 0) {
            // Negated so that the larger lastModified, the newer file, sorts first before
            // weighting.
            return (Math.min(1, Math.max(-1, -Long.compare(fileA.lastModified(), fileB.lastModified()))) * this.modifiedOrder) + compare;
        }
        return compare;
    }

    @Override
    public final int compare(Object one, Object other) {
        return compareEntries((FileEntry) one, (FileEntry) other);
    }
}
