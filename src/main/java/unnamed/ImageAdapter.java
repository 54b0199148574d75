package unnamed;

import java.util.Arrays;
import java.util.Enumeration;

/**
 * Shows a file archive (.t64, .prg, .p00) as a read-only disk: its files can be listed and read,
 * its blocks read as empty.
 */
public final class ImageAdapter extends TrackSizes {
    public final ArchiveReader reader;

    public ImageAdapter(ArchiveReader reader) {
        this.reader = reader;
    }

    @Override
    public final void mountImage(byte[] image) {
        data = image;
        reader.load(image);
        diskName = reader.description;
    }

    @Override
    public final Enumeration listFiles() {
        return reader.keys();
    }

    /**
     * A file of unknown size (-1) is the rest of the archive from its location, load address
     * included; otherwise the load address is put before size bytes from the location.
     */
    @Override
    public final byte[] readChain(DiskDirectoryEntry entry) {
        if (entry.filesTracks < 0) {
            return Arrays.copyOfRange(data, entry.location, data.length);
        }
        int size = Math.max(0, Math.min(entry.filesTracks, data.length - entry.location));
        byte[] file = new byte[size + 2];
        file[0] = (byte) entry.leaveSync;
        file[1] = (byte) (entry.leaveSync >> 8);
        System.arraycopy(data, entry.location, file, 2, size);
        return file;
    }

    @Override
    public final byte[] readBlock() {
        return new byte[256];
    }

    @Override
    public final void writeBlock(byte[] block) {
        ErrorHandler.report("Cannot write to a " + reader.description.trim() + "!");
    }

    @Override
    public final void deleteFile(String name) {
        writeBlock(null);
    }

    @Override
    public final void renameFile(String oldName, String newName) {
        writeBlock(null);
    }

    @Override
    public final void writeFile(String name, byte[] content) {
        writeBlock(null);
    }

    /** An archive has no disk ID; "00" stands in. */
    @Override
    public final int[] getDirTrackSector() {
        return new int[] {'0', '0'};
    }
}
