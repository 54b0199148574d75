/*
 * Command channel of a floppy drive. process takes the text written so far, runs the command named
 * by its first letter on the drive's current image, and queues a status line as the channel's
 * input to be read back.
 */
package unnamed;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;

/**
 * Secondary address 15: DOS commands written to it (S:name scratch, R:new=old rename,
 * I initialize), and the status message read from it. Closing it closes every channel of the
 * drive.
 */
public final class CommandChannel extends Channel {
    public final Channel[] channels;

    public CommandChannel(FloppyDrive drive, Channel[] channels) {
        super(drive);
        this.channels = channels;
        setStatus("00, OK,00,00");
    }

    @Override
    public final void process() {
        String command = takeText().trim();
        if (command.isEmpty()) {
            return;
        }
        // With no colon, indexOf gives -1, so the argument is the whole command: "S:A,B" yields
        // "A,B" and "I" yields "I".
        String argument = command.substring(command.indexOf(':') + 1);
        switch (command.charAt(0)) {
            case 'I':
                setStatus("00, OK,00,00");
                break;
            case 'S': {
                String[] names = argument.split(",");
                for (String name : names) {
                    drive.currentImage.deleteFile(name);
                }
                // The count is of the names given, padded to two digits: three names give "01,
                // FILES SCRATCHED,03,00".
                setStatus("01, FILES SCRATCHED," + (names.length < 10 ? "0" : "") + names.length + ",00");
                break;
            }
            case 'R': {
                String[] names = argument.split("=");
                if (names.length == 2) {
                    // "R:NEW=OLD" splits into NEW and OLD, and the old name is passed first; any
                    // other number of parts is a syntax error.
                    drive.currentImage.renameFile(names[1], names[0]);
                    setStatus("00, OK,00,00");
                    break;
                }
                setStatus("30,SYNTAX ERROR,00,00");
                break;
            }
            default:
                setStatus("31,SYNTAX ERROR,00,00");
                break;
        }
    }

    @Override
    public final void close() throws IOException {
        for (int i = 0; i < channels.length; i++) {
            // Skips itself so the call does not recurse, and clears each slot after closing it.
            if (channels[i] != null && channels[i] != this) {
                channels[i].close();
                channels[i] = null;
            }
        }
    }

    private void setStatus(String message) {
        // Replaces any unread status; each message ends with a carriage return.
        input = new ByteArrayInputStream((message + "\r").getBytes(StandardCharsets.ISO_8859_1));
    }
}
