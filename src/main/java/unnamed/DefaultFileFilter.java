package unnamed;

/**
 * The file list's default listener: lets every entry through.
 */
public final class DefaultFileFilter implements FileListListener {
}
