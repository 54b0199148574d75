/*
 * Passed along with the image to EventHandler.onEvent; READING and WRITING are sent before each
 * block access.
 */
package unnamed;

/**
 * Events fired by a floppy drive and its disk image: an image was inserted, a block is read or
 * written.
 */
public enum DriveEvent {
    DISK_MOUNTED, READING, WRITING
}
