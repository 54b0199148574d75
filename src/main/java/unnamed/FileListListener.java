package unnamed;

/**
 * Listens to the entries added to the file list.
 */
public interface FileListListener {
}
