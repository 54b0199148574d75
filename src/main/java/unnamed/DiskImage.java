/*
 * Subclasses supply the block storage and the directory, and this base routes sector I/O through
 * seek followed by readSector or writeSector. Those two notify the listener before calling
 * readBlock or writeBlock. readFile searches listFiles with DiskStrings.matches and reads the
 * block chain of the first hit. applyDelta patches the raw data array in place and then remounts
 * it, so mountImage must rebuild all state derived from data.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.util.Enumeration;

/**
 * Base of the disk images a drive can hold: the D64 geometry, the block under the head
 * ({@link #track}, {@link #sector}) and the files. Block reads and writes through
 * {@link #readSector()} and {@link #writeSector(byte[])} are told to the {@link #listener}.
 */
public abstract class DiskImage {
    /** Sectors of tracks 1 to 40. */
    public static final int[] SECTORS_PER_TRACK = {
        21, 21, 21, 21, 21, 21, 21, 21, 21, 21, 21, 21, 21, 21, 21, 21, 21,
        19, 19, 19, 19, 19, 19, 19,
        18, 18, 18, 18, 18, 18,
        17, 17, 17, 17, 17, 17, 17, 17, 17, 17
    };

    public byte[] data;
    public int track;
    public int sector;
    /** Set once the image was written to. */
    public boolean dirty;
    public String diskName = "";
    public int freeBlocks;
    public EventHandler listener;

    /**
     * Reads a 32-byte directory entry: type at 2, first block at 3 and 4, name at 5 (16 bytes),
     * size in blocks at 30 and 31.
     */
    public static DiskDirectoryEntry parseEntry(byte[] entry) {
        // The size is stored little-endian. For example, byte 30 = 0x10 and byte 31 = 0x01 give 16
        // + 256 = 272 blocks.
        return new DiskDirectoryEntry(entry[2] & 0xFF, (entry[30] & 0xFF) | (entry[31] & 0xFF) << 8,
                entry[3] & 0xFF, entry[4] & 0xFF, DiskStrings.readString(entry, 5, 16));
    }

    public void attach(EventHandler drive) {
        listener = drive;
    }

    public abstract void mountImage(byte[] image);

    /** The files, as {@link DiskDirectoryEntry} elements. */
    public abstract Enumeration listFiles();

    public abstract byte[] readChain(DiskDirectoryEntry entry);

    public abstract byte[] readBlock();

    public abstract void writeBlock(byte[] block);

    public abstract void deleteFile(String name);

    public abstract void renameFile(String oldName, String newName);

    public abstract void writeFile(String name, byte[] content);

    /** The two disk ID bytes. */
    public abstract int[] getDiskId();

    /**
     * Reads the first file whose name matches the pattern (wildcards * and ?) and whose type
     * label ("PRG", "SEQ", ...) is type; a null type takes any.
     */
    public byte[] readFile(String name, String type) throws DiskException {
        // Only the first match in directory order is read, so later entries with the same name are
        // never reached.
        for (Enumeration files = listFiles(); files.hasMoreElements(); ) {
            DiskDirectoryEntry entry = (DiskDirectoryEntry) files.nextElement();
            if (DiskStrings.matches(entry, name, type)) {
                return readChain(entry);
            }
        }
        throw new DiskException("File '" + name + "' not found!");
    }

    /**
     * Only records the position; the next readSector or writeSector call acts on it.
     */
    public void seek(int track, int sector) {
        this.track = track;
        this.sector = sector;
    }

    public byte[] readSector() {
        // The listener is told before the block is read, and is not told at all when no drive is
        // attached.
        if (listener != null) {
            listener.onEvent(this, DriveEvent.READING);
        }
        return readBlock();
    }

    public void writeSector(byte[] block) {
        if (listener != null) {
            listener.onEvent(this, DriveEvent.WRITING);
        }
        writeBlock(block);
    }

    /**
     * Applies the changes saved for this image: records of offset (int), length (int) and that
     * many bytes, up to the end of the stream; then mounts the changed image.
     */
    public void applyDelta(InputStream delta) throws IOException {
        DataInputStream in = new DataInputStream(delta);
        while (true) {
            int offset;
            try {
                offset = in.readInt();
            } catch (EOFException e) {
                break;
            }
            // The record overwrites length bytes of data starting at offset. An offset or length
            // that does not fit inside data makes readFully throw.
            in.readFully(data, offset, in.readInt());
        }
        mountImage(data);
    }
}
