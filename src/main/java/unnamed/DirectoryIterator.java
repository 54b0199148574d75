/*
 * nextElement copies one 32-byte slot out of the cached block and records where it lay in
 * lastTrack, lastSector and lastIndex, so write stores into the slot returned by the most recent
 * nextElement call. The visited set holds the absolute numbers of the directory blocks read so
 * far, and a link back to any of them ends the walk instead of looping forever. When extend is
 * set, the iterator changes the disk directly: it marks a sector as allocated, lowers freeBlocks
 * and rewrites the current block's link.
 */
package unnamed;

import java.util.Arrays;
import java.util.HashSet;
import java.util.NoSuchElementException;

/**
 * Walks the directory of a D64 image entry by entry: eight 32-byte entries per block, the blocks
 * chained from track 18, sector 1 by the link in bytes 0 and 1. With extend set, a new directory
 * block is taken from track 18 when the chain ends, so there is always a free entry while that
 * track has room.
 */
public final class DirectoryIterator {
    public final D64Disk disk;
    public final boolean extend;

    /** Set once the last entry was returned. */
    public boolean done;

    public byte[] block;
    public int track = 18;
    public int sector = 1;
    /** Number of the next entry in {@link #block}, 0 to 8. */
    public int index;
    /** Where the last returned entry lies. */
    public int lastTrack, lastSector, lastIndex;
    /**
     * Holds absolute block numbers, as given by disk.currentBlockOffset, of every directory block
     * read so far.
     */
    public final HashSet<Integer> visited = new HashSet<>();

    public DirectoryIterator(D64Disk disk, boolean extend) {
        this.disk = disk;
        this.extend = extend;
        disk.seek(track, sector);
        visited.add(disk.currentBlockOffset());
        block = disk.readSector();
        done = false;
    }

    public byte[] nextElement() {
        if (done) {
            throw new NoSuchElementException();
        }
        if (index == 8) {
            // A zero link marks the end of the chain. This branch runs only while done is still
            // false, and for a zero link that means extend is set and track 18 had a free sector.
            if (block[0] == 0) {
                appendBlock();
            }
            track = block[0] & 0xFF;
            sector = block[1] & 0xFF;
            disk.seek(track, sector);
            visited.add(disk.currentBlockOffset());
            block = disk.readSector();
            index = 0;
        }
        lastTrack = track;
        lastSector = sector;
        lastIndex = index;
        byte[] entry = Arrays.copyOfRange(block, index * 32, index * 32 + 32);
        index++;
        // done becomes true after a block's eighth slot when the chain ends and no block can be
        // added, or when the link points to a block already read. For example, a link to 18/4 when
        // 18/4 is in visited ends the walk.
        done = index == 8 && (block[0] == 0 ? !extend || freeDirectoryBlock() < 0
                : visited.contains(blockOffset(block[0] & 0xFF, block[1] & 0xFF)));
        return entry;
    }

    /** Writes the entry back where it was read; bytes 0 and 1 (the block link in entry 0) stay. */
    public void write(byte[] entry) {
        disk.seek(lastTrack, lastSector);
        byte[] target = disk.readSector();
        // Copying 30 bytes starting at index 2 keeps the first two bytes of the slot untouched,
        // and in slot 0 those bytes hold the block link.
        System.arraycopy(entry, 2, target, lastIndex * 32 + 2, 30);
        disk.seek(lastTrack, lastSector);
        disk.writeSector(target);
        // When the written block is the one still cached, the cache is replaced so that later link
        // checks and copies see the new bytes.
        if (lastTrack == track && lastSector == sector) {
            block = target;
        }
    }

    /** Takes a free block of track 18 as the next directory block and links the current one to it. */
    private void appendBlock() {
        int free = freeDirectoryBlock();
        // blockOffset(18, 0) is the number of track 18's first sector, so adding free selects the
        // allocation flag of that sector.
        disk.blockAllocated[blockOffset(18, 0) + free] = true;
        disk.freeBlocks--;
        byte[] next = new byte[256];
        // The new block gets link 0/$FF, and its zero track makes it the new end of the chain.
        next[1] = (byte) 0xFF;
        disk.seek(18, free);
        disk.writeSector(next);
        block[0] = 18;
        block[1] = (byte) free;
        disk.seek(track, sector);
        disk.writeSector(block);
    }

    /** The first free sector of track 18, or -1. */
    private int freeDirectoryBlock() {
        int first = blockOffset(18, 0);
        for (int s = 0; s < DiskImage.SECTORS_PER_TRACK[17]; s++) {
            if (!disk.blockAllocated[first + s]) {
                return s;
            }
        }
        return -1;
    }

    /**
     * Adds up the sector counts of all tracks before track. For example, track 18, sector 0 gives
     * 17 × 21 = 357. The i < 40 bound stops the loop at the end of the table.
     */
    private static int blockOffset(int track, int sector) {
        int offset = sector;
        for (int i = 0; i < track - 1 && i < 40; i++) {
            offset += DiskImage.SECTORS_PER_TRACK[i];
        }
        return offset;
    }
}
