/*
 * Wraps a File for the file dialog; one value, the override path or else the absolute path, serves
 * as path, sort key and result name.
 */
package unnamed;

import java.io.File;

/**
 * A file of the file dialog. A snapshot entry has a path of its own: the directory of its image
 * and the snapshot's name.
 */
public final class FileItem implements FileEntry {
    public final File file;
    /**
     * When null, the file's absolute path is used instead.
     */
    public String path;

    public FileItem(File file) {
        this.file = file;
    }

    @Override
    public final File getFile() {
        return this.file;
    }

    @Override
    public final String getName() {
        return this.file == null ? "" : this.file.getName();
    }

    @Override
    public final String getPath() {
        // A null file with no override yields an empty name and path, so sorting and results never
        // see null.
        return this.path != null ? this.path : this.file == null ? "" : this.file.getAbsolutePath();
    }

    @Override
    public final String getSortKey() {
        return getPath();
    }

    @Override
    public final String getFileName() {
        return getPath();
    }
}
