package unnamed;

/**
 * One file in the directory of a disk image or archive: name, type, size in bytes and blocks,
 * load address, first block on a disk, and where its data starts in an archive.
 */
public final class DiskDirectoryEntry {
    public final int size;
    public final int fileType;
    public final int startAddress;
    public final int location;
    public final String name;
    public final short startTrack;
    public final short startSector;
    public final int blocks;

    public DiskDirectoryEntry(String name, int type, int start, int end, int location, int extra) {
        this.name = name;
        // Types 1 to 127 become 130; 0 and values of 128 or more are kept.
        this.fileType = (type == 0 || type >= 128) ? type : 130;
        // Example: start 0 and end 1000 give a size of 1000 and (1000 + 2) / 254 rounded up = 4
        // blocks, as a partly filled last block counts.
        int size = end - start;
        this.size = size;
        this.startTrack = 0;
        this.startSector = 0;
        // Blocks hold 254 payload bytes each.
        this.blocks = (size + 2 + 253) / 254;
        this.startAddress = start;
        this.location = location;
    }

    public final String getTypeLabel() {
        // Only the low four bits choose the label, so type 130 reads as PRG; codes above 4 show
        // three spaces.
        int code = this.fileType & 15;
        if (code == 0) {
            return "DEL";
        }
        if (code == 1) {
            return "SEQ";
        }
        if (code == 2) {
            return "PRG";
        }
        return (code == 3 || code == 4) ? "USR" : "   ";
    }

    public final String toString() {
        return this.name + "," + getTypeLabel();
    }

    /**
     * This form takes the block count directly and leaves sizes and position at 0.
     */
    public DiskDirectoryEntry(int type, int blocks, int track, int sector, String name) {
        this.name = name;
        this.fileType = type;
        this.size = 0;
        this.startTrack = (short) track;
        this.startSector = (short) sector;
        this.blocks = blocks;
        this.startAddress = 0;
        this.location = 0;
    }

    /**
     * This form marks the size as unknown with -1 and always uses type 130.
     */
    public DiskDirectoryEntry(String name, int start, int location) {
        this.name = name;
        this.fileType = 130;
        this.size = -1;
        this.startTrack = 0;
        this.startSector = 0;
        this.blocks = 0;
        this.startAddress = start;
        this.location = location;
    }
}
