/*
 * Collects a file name and the data written to the channel, then writes them to the drive's
 * current image as one file when the channel is closed.
 */
package unnamed;

import java.io.ByteArrayOutputStream;

/**
 * Secondary address 1: SAVE. The first text written is the file name, what follows is the file;
 * closing the channel writes it to the image.
 */
public final class SaveChannel extends Channel {
    /** Null until the file name has come; then true: what is written is added to the file. */
    public Boolean appendOnWrite;

    public String fileName;
    public final ByteArrayOutputStream data = new ByteArrayOutputStream();

    public SaveChannel(FloppyDrive drive) {
        super(drive);
    }

    @Override
    public final void process() {
        // The first process call reads the name; each later call moves the pending output into
        // data and empties output.
        if (appendOnWrite == null) {
            fileName = takeText();
            appendOnWrite = Boolean.TRUE;
        } else {
            data.write(output.toByteArray(), 0, output.size());
            output.reset();
        }
    }

    @Override
    public final void close() {
        // Writes only when a name has arrived, then clears the name so that a second close writes
        // nothing.
        if (fileName != null) {
            drive.currentImage.writeFile(fileName, data.toByteArray());
            fileName = null;
        }
    }
}
