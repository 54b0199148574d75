/*
 * Turns the name the computer writes to the channel into bytes it can read back. process takes the
 * name with takeText. It fills input either from the drive's file lookup or from directory, which
 * renders the current image's listing as BASIC lines of plain text. addLine builds those lines one
 * by one, each linked to the next.
 */
package unnamed;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.util.Enumeration;

/**
 * Secondary address 0: LOAD. The name written opens a program file; "$" gives the directory as
 * a BASIC program. A file that is not there leaves the channel empty, so the computer's read ends
 * at once.
 */
public final class LoadChannel extends Channel {

    public LoadChannel(FloppyDrive drive) {
        super(drive);
    }

    @Override
    public final void process() {
        String name = takeText();
        try {
            input = new ByteArrayInputStream(name.startsWith("$") ? directory() : drive.readFile(name, "PRG"));
        } catch (DiskException e) {
            input = new ByteArrayInputStream(new byte[0]);
        }
    }

    /** The directory as a BASIC program at $0401: a header line, one line per file, blocks free. */
    public final byte[] directory() {
        DiskImage image = drive.currentImage;
        ByteArrayOutputStream program = new ByteArrayOutputStream();
        // Load address $0401, low byte first.
        program.write(0x01);
        program.write(0x04);
        int[] id = image.getDiskId();
        // The 16 added spaces pad a short name and substring cuts a long one, so the name always
        // takes 16 characters.
        String header = "\u0012\"" + (image.diskName + "                ").substring(0, 16) + "\" "
                + (char) id[0] + (char) id[1] + " 2A";
        int address = addLine(program, 0x0401, 0, header);
        for (Enumeration files = image.listFiles(); files.hasMoreElements(); ) {
            DiskDirectoryEntry entry = (DiskDirectoryEntry) files.nextElement();
            int blocks = entry.blocks;
            String name = entry.name.trim();
            // Leading spaces line up the quotes: 3 for a one-digit block count, 2 for two digits,
            // 1 otherwise. Example: "GAME" with 12 blocks gives two spaces, the quoted name, then
            // 12 spaces to fill 16.
            String line = (blocks < 10 ? "   " : blocks < 100 ? "  " : " ") + "\"" + name + "\""
                    + "                ".substring(Math.min(16, name.length())) + " " + entry.getTypeLabel();
            address = addLine(program, address, blocks, line);
        }
        addLine(program, address, image.freeBlocks, "BLOCKS FREE.");
        // A zero link address after the last line ends the program.
        program.write(0);
        program.write(0);
        return program.toByteArray();
    }

    /** Adds one BASIC line starting at address and returns the address of the next line. */
    private static int addLine(ByteArrayOutputStream program, int address, int number, String text) {
        // Each line is a 2-byte link, a 2-byte line number, the text and a 0 terminator, hence 5
        // extra bytes. For example, a 25-character line at $0401 links to $041F.
        int next = address + 5 + text.length();
        program.write(next & 0xFF);
        program.write(next >> 8);
        program.write(number & 0xFF);
        program.write(number >> 8 & 0xFF);
        // write keeps only the low byte of each char.
        for (int i = 0; i < text.length(); i++) {
            program.write(text.charAt(i));
        }
        program.write(0);
        return next;
    }
}
