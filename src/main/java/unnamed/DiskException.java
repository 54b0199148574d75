/*
 * Checked exception that carries only a message; DiskImage.readFile throws it when no entry
 * matches.
 */
package unnamed;

/**
 * A file cannot be read from a disk image, for example because it is not there.
 */
public class DiskException extends Exception {
    public DiskException(String message) {
        super(message);
    }
}
