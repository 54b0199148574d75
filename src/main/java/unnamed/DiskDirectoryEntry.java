package unnamed;

public final class DiskDirectoryEntry {
    public final int filesTracks;
    public final int fileType;
    public final int leaveSync;
    public final int location;
    public final String name;
    public final short recordLength;
    public final short relSectorOrViewColumns;
    public final int trackOrRelTrackOrRowCount;

    public DiskDirectoryEntry(String name, int type, int start, int end, int location, int extra) {
        this.name = name;
        // Types 1 to 127 become 130; 0 and values of 128 or more are kept.
        this.fileType = (type == 0 || type >= 128) ? type : 130;
        // Example: start 0 and end 1000 give a size of 1000 and (1000 + 2) / 254 rounded up = 4
        // blocks, as a partly filled last block counts.
        int size = end - start;
        this.filesTracks = size;
        this.recordLength = (short) 0;
        this.relSectorOrViewColumns = (short) 0;
        // Blocks hold 254 payload bytes each.
        this.trackOrRelTrackOrRowCount = (size + 2 + 253) / 254;
        this.leaveSync = start;
        this.location = location;
    }

    public final String getTypeLabel() {
        // Only the low four bits choose the label, so type 130 reads as PRG; codes above 4 show
        // three spaces.
        int i = this.fileType & 15;
        if (i == 0) {
            return "DEL";
        }
        if (i == 1) {
            return "SEQ";
        }
        if (i == 2) {
            return "PRG";
        }
        return (i == 3 || i == 4) ? "USR" : "   ";
    }

    public final String toString() {
        return this.name + "," + getTypeLabel();
    }

    /**
     * This form takes the block count directly and leaves sizes and position at 0.
     */
    public DiskDirectoryEntry(int type, int blocks, int record, int sector, String name) {
        this.name = name;
        this.fileType = type;
        this.filesTracks = 0;
        this.recordLength = (short) record;
        this.relSectorOrViewColumns = (short) sector;
        this.trackOrRelTrackOrRowCount = blocks;
        this.leaveSync = 0;
        this.location = 0;
    }

    /**
     * This form marks the size as unknown with -1 and always uses type 130.
     */
    public DiskDirectoryEntry(String name, int start, int location) {
        this.name = name;
        this.fileType = 130;
        this.filesTracks = -1;
        this.recordLength = (short) 0;
        this.relSectorOrViewColumns = (short) 0;
        this.trackOrRelTrackOrRowCount = 0;
        this.leaveSync = start;
        this.location = location;
    }
}
