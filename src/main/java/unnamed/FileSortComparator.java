package unnamed;

import java.io.File;
import java.util.Comparator;

public abstract class FileSortComparator implements Comparator {

    public final byte directoryFirstOrder;

    public final byte nameOrder;

    public final byte modifiedOrder;

    public FileSortComparator(int directoryFirstOrder, int nameOrder, int modifiedOrder) {
        this.directoryFirstOrder = (byte) directoryFirstOrder;
        this.nameOrder = (byte) nameOrder;
        this.modifiedOrder = (byte) modifiedOrder;
    }

    public static int compareWithParent(File dest, File obj) {
        String parentFolder = FileMetadataCache.getParentPath(obj);
        if (parentFolder == null) {
            return dest.compareTo(obj);
        }
        if (parentFolder.equals(FileMetadataCache.getParentPath(dest))) {
            return 1;
        }
        if (dest.getPath().equals(parentFolder)) {
            return -1;
        }
        return dest.getPath().compareTo(parentFolder);
    }

    public final int compareEntries(FileEntry one, FileEntry other) {
        if (one instanceof FileItem) {
            FileItem fileEntity = (FileItem) one;
            if (fileEntity.path != null) {
                File fileDest = new File(fileEntity.path);
                return compareEntries(new FileItem(fileDest), other);
            }
        }
        if (other instanceof FileItem) {
            FileItem fileEntity = (FileItem) other;
            if (fileEntity.path != null) {
                File fileDest = new File(fileEntity.path);
                return compareEntries(one, new FileItem(fileDest));
            }
        }
        if (one.getFile() == null || other.getFile() == null) {
            return one.getSortKey().compareTo(other.getSortKey());
        } else {
            return compareFiles(one.getFile(), other.getFile());
        }
    }

    public int compareFiles(File dest, File obj) {
        if (FileBrowser.PARENT_DIR.equals(dest)) {
            return -1;
        } else if (FileBrowser.PARENT_DIR.equals(obj)) {
            return 1;
        }
        int compare = 0;
        if (this.directoryFirstOrder != 0) {
            File fileDirectoryA = FileMetadataCache.isDirectory(dest) ? dest : dest.getParentFile();
            File fileDirectoryB = FileMetadataCache.isDirectory(obj) ? obj : obj.getParentFile();
            if (fileDirectoryA != null && fileDirectoryB != null) {
                compare = Math.max(-1, fileDirectoryA.compareTo(fileDirectoryB));
                compare = Math.min(1, compare);
                // a directory comes before the files in it
                if (compare == 0 && fileDirectoryA == dest ^ fileDirectoryB == obj) {
                    compare = fileDirectoryA == dest ? -1 : 1;
                }
            }
            compare *= this.directoryFirstOrder;
        }
        String nameA = dest.getName();
        String nameB = obj.getName();
        compare += Math.min(1, Math.max(-1, nameA.compareTo(nameB)));
        if (this.nameOrder != 0) {
            compare = (Math.min(1, Math.max(-1, FileMetadataCache.getFileExtension(nameA).compareTo(FileMetadataCache.getFileExtension(nameB)))) * this.nameOrder) + compare;
        }
        if (this.modifiedOrder != 0) {
            return (Math.min(1, Math.max(-1, -Long.compare(dest.lastModified(), obj.lastModified()))) * this.modifiedOrder) + compare;
        }
        return compare;
    }

    @Override
    public final int compare(Object obj, Object obj2) {
        return compareEntries((FileEntry) obj, (FileEntry) obj2);
    }
}
