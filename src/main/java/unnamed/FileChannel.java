/*
 * Emulates a drive data channel. The first process call parses the OPEN text and, for reading,
 * loads the named file into input. Every later call appends the bytes in output to the in-memory
 * data buffer. close writes that buffer to the current image once, and only when the file was
 * opened for writing and received data.
 */
package unnamed;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;

/**
 * Secondary addresses 2 to 14: OPEN of a file as "name,type,mode" (type S/P/U, mode R or W;
 * reading is the default). A file opened for writing is written to the image when the channel
 * is closed.
 */
public final class FileChannel extends Channel {
    /** Set once data was written to the file. */
    public boolean dirty;

    /** DOS dialect switches for other Commodore computers; set off by the bus handler, not read yet. */
    public boolean plus4Mode;
    public Boolean cbm2Mode;

    public String fileName;
    public boolean writing;
    public final ByteArrayOutputStream data = new ByteArrayOutputStream();

    public FileChannel(FloppyDrive drive) {
        super(drive);
    }

    @Override
    public final void process() {
        // Once a file name is set, every further process call is treated as data and never as
        // another OPEN.
        if (fileName != null) {
            data.write(output.toByteArray(), 0, output.size());
            output.reset();
            dirty = true;
            return;
        }
        String[] parts = takeText().split(",");
        fileName = parts[0];
        // Only the first letter counts: "DATA,S,W" gives SEQ and writing true, "DATA,U" gives USR
        // and reading, and "DATA" alone gives PRG and reading.
        String type = parts.length > 1 && parts[1].startsWith("S") ? "SEQ"
                : parts.length > 1 && parts[1].startsWith("U") ? "USR" : "PRG";
        writing = parts.length > 2 && parts[2].startsWith("W");
        if (!writing) {
            try {
                input = new ByteArrayInputStream(drive.readFile(fileName, type));
            } catch (DiskException e) {
                // A file the drive cannot read opens as an empty stream, so the OPEN itself does
                // not fail.
                input = new ByteArrayInputStream(new byte[0]);
            }
        }
    }

    @Override
    public final void close() {
        // Clearing dirty after the write keeps a second close from writing the file again.
        if (writing && dirty) {
            drive.currentImage.writeFile(fileName, data.toByteArray());
            dirty = false;
        }
    }
}
