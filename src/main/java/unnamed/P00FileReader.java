package unnamed;

import java.util.Enumeration;

/**
 * Reads .p00 and .prg files.
 */
public final class P00FileReader extends ArchiveReader {

    /**
     * The file format: 0 for .p00 files, any other value for .prg files.
     */
    public final byte format;

    public P00FileReader(byte format) { this.format = format; }

    /**
     * Loads the file data.
     */
    @Override
    public final void load(byte[] data) {
        switch (format) {
        case 0:
            this.data = data;
            position = 0;
            // check the header signature
            byte[] header = readBytes(8);
            // The 8 header bytes are consumed whether or not they start with "C64". On a mismatch
            // an error is shown, but the data stays loaded.
            if (new String(header).startsWith("C64")) {
                description = ".P00 FILE";
            } else {
                ErrorHandler.report("Not a valid .p00 file!");
            }
            break;
        default:
            this.data = data;
            position = 0;
            description = ".PRG FILE";
            break;
        }
    }

    @Override
    public final Enumeration keys() {
        switch (format) {
        case 0:
            // The enumeration kind mirrors format: 0 for .p00 and 1 for every other value.
            return new FileEntryEnumeration(this, (byte) 0);
        default:
            return new FileEntryEnumeration(this, (byte) 1);
        }
    }
}
