/*
 * Presents an archive as a disk image by copying its files onto an in-memory D64Disk when it is
 * mounted. mountImage has the ArchiveReader parse the bytes, formats the blank disk with the
 * archive's description as its name, and writes onto it each listed entry's content, which
 * readChain cuts from the archive bytes. Block reads are then answered by that disk at the
 * adapter's current track and sector. Every writing operation only reports an error.
 */
package unnamed;

import java.util.Arrays;
import java.util.Enumeration;

/**
 * Shows a file archive (.t64, .prg, .p00) as a read-only disk: its files can be listed and read,
 * and its blocks are those of a disk that holds its files.
 */
public final class ImageAdapter extends DiskImage {
    public final ArchiveReader reader;
    /** The blank disk (40 tracks) that mountImage writes the archive's files onto. */
    public final D64Disk disk = new D64Disk();

    public ImageAdapter(ArchiveReader reader) {
        this.reader = reader;
    }

    @Override
    public final void mountImage(byte[] image) {
        data = image;
        reader.load(image);
        diskName = reader.description;
        // 768 blocks of 256 bytes each; the disk is mounted blank and formatted before any file is
        // written to it.
        disk.mountImage(new byte[768 * 256]);
        disk.diskId = getDiskId();
        disk.formatDisk(diskName);
        // Each element of reader.keys() is a DiskDirectoryEntry; readChain builds its content from
        // the archive bytes stored in data above.
        for (Enumeration files = listFiles(); files.hasMoreElements(); ) {
            DiskDirectoryEntry entry = (DiskDirectoryEntry) files.nextElement();
            // the space, trimmed off again, keeps an empty name or a leading '@' from writeFile's '@' test
            disk.writeFile(" " + entry.name, readChain(entry));
        }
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
        if (entry.size < 0) {
            return Arrays.copyOfRange(data, entry.location, data.length);
        }
        // Clamps the length to what the archive holds past the location: with 1000 bytes of data,
        // location 900 and size 254, 100 bytes are copied into a 102-byte file.
        int size = Math.max(0, Math.min(entry.size, data.length - entry.location));
        byte[] file = new byte[size + 2];
        // The load address goes in front of the content, low byte first.
        file[0] = (byte) entry.startAddress;
        file[1] = (byte) (entry.startAddress >> 8);
        System.arraycopy(data, entry.location, file, 2, size);
        return file;
    }

    @Override
    public final byte[] readBlock() {
        // track and sector are the adapter's own position; the backing disk is moved there before
        // its block is read.
        disk.seek(track, sector);
        return disk.readBlock();
    }

    @Override
    public final void writeBlock(byte[] block) {
        // Reports the error and writes nothing; deleteFile, renameFile and writeFile call this
        // with null, so all of them end in the same report and leave the disk unchanged.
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
    public final int[] getDiskId() {
        return new int[] {'0', '0'};
    }
}
