package unnamed;

import java.io.ByteArrayOutputStream;
import java.util.Arrays;
import java.util.Enumeration;
import java.util.HashSet;
import java.util.NoSuchElementException;
import java.util.Set;
import java.util.Vector;

/**
 * Block flags are indexed by absolute block number over tracks 1 to 40, and true means in use. The
 * array stays null until mountImage runs.
 */
public final class D64Disk extends DiskImage
{
    /**
     Disk ID and block allocation state
     */
    public int[] diskId;
    public boolean[] blockAllocated;

    /**
     Constructor
     */
    public D64Disk()
    {
        super();
        // The disk ID bytes stay zero until mountImage reads them from the header.
        this.diskId = new int[2];
    }

    /**
     Converts a block index into its track and sector
     */
    public static TrackSector trackSectorOf(int blockIndex)
    {
        // A negative index skips the loop and yields track 0, with the index itself as the sector.
        int track = 0;
        int blocks = 0;

        // Subtract the blocks of each track until the index is passed
        while (blockIndex >= 0)
        {
            blocks = DiskImage.SECTORS_PER_TRACK[track];
            blockIndex -= blocks;
            // For example, index 22 with 21 sectors on track 1 gives 22-21=1 on track 1. Then
            // 1-21=-20 on track 2, so the result is track 2, sector -20+21=1.
            ++track;
        }
        
        // Undo the last subtraction to get the sector within the track
        return new TrackSector(track, blockIndex + blocks);
    }

    @Override
    public final byte[] readBlock()
    {
        final byte[] block = new byte[256];
        // The block index times 256 gives the byte offset into the image.
        final int offset = this.currentBlockOffset() << 8;
        // A block cut short by the image end leaves its tail zero in the returned array.
        final int length = Math.min(256, this.data.length - offset);
        System.arraycopy(this.data, offset, block, 0, length);
        return block;
    }

    @Override
    public final void writeBlock(final byte[] blockData)
    {
        // Arrays longer than 256 bytes are reported and leave the image unchanged; a shorter one
        // replaces the start of the block.
        if (blockData.length <= 256)
        {
            final byte[] data = this.data;
            final int offset = this.currentBlockOffset() << 8;
            System.arraycopy(blockData, 0, data, offset, blockData.length);
            this.dirty = true;
        }
        else
        {
            ErrorHandler.report("Block data exceeds block length of 256 bytes!");
        }
    }

    /**
     Allocate specified block
     */
    public final void markAllocated(final int track, int sector)
    {
        // Make sure the specified track and sector is valid
        if ((track < 1) || (track > 40) || (sector < 0) || (sector >= DiskImage.SECTORS_PER_TRACK[track - 1]))
        {
            ErrorHandler.report("Illegal combination of track and sector: (" + track + "," + sector + ")");
        } else
        {
            // Block index = sector + blocks of previous tracks 
            int blockIndex = 0;
            // For example, track 18, sector 1 is the sector count of tracks 1 to 17 plus 1.
            for (int i = 0; i < track - 1; ++i)
            {
                blockIndex += DiskImage.SECTORS_PER_TRACK[i];
            }
            blockIndex += sector;
            if (this.blockAllocated[blockIndex])
            {
                // Block already allocated, report the next free block
                final int freeBlock = this.findFreeBlock(blockIndex);
                String recommendation;
                if (freeBlock >= 0)
                {
                    final TrackSector trackSector = trackSectorOf(freeBlock);
                    recommendation = trackSector.track + "," + trackSector.sector;
                }
                else
                {
                    recommendation = "0,0";
                }

                ErrorHandler.report("Block is already allocated! Next free block is: ".concat(recommendation));
            }
            else
            {
                this.blockAllocated[blockIndex] = true;
                this.dirty = true;
            }
        }
    }

    /**
     Writes a fresh disk header and block allocation map with the given disk name
     */
    public final void formatDisk(final String diskName)
    {
        // Read out first directory block
        this.track = 18;
        this.sector = 0;
        // Needs mountImage first. Arrays.fill below throws on a null map.
        final byte[] dirBlock = this.readSector();

        // Write disk identification
        this.diskName = diskName;
        DiskStrings.writeString(dirBlock, 0x90, diskName.trim());   // Write name
        dirBlock[0xa0] = (byte)0xa0; // Shifted space

        // Write disk format information
        dirBlock[0xa1] = (byte)0xa0; // Shifted space
        // These bytes write back the ID that mountImage read from offsets 0xa2 and 0xa3.
        dirBlock[0xa2] = (byte)this.diskId[0];
        dirBlock[0xa3] = (byte)this.diskId[1]; // Disk ID
        dirBlock[0xa4] = (byte)0xa0; // Shifted space
        dirBlock[0xa5] = (byte)0x32; // 2
        dirBlock[0xa6] = (byte)0x41; // A
        dirBlock[0xa7] = (byte)0xa0; // Shifted space
        // The header is written before writeBitmap rereads this sector, so the name and ID survive
        // the bitmap update.
        this.writeSector(dirBlock);

        // Reset the allocation map of tracks 1 to 35 (683 blocks; tracks 36 to 40 stay
        // allocated) and allocate the directory blocks (18,0) and (18,1)
        Arrays.fill(this.blockAllocated, 0, 683, false);
        if (DiskImage.SECTORS_PER_TRACK[17] >= 0)
        {
            int headerIndex = 0;
            for (int i = 0; i < 17; ++i)
            {
                headerIndex += DiskImage.SECTORS_PER_TRACK[i];
            }
            this.blockAllocated[headerIndex] = true;
            if (1 <= DiskImage.SECTORS_PER_TRACK[17])
            {
                int firstDirIndex = 1;
                for (int i = 0; i < 17; ++i)
                {
                    firstDirIndex += DiskImage.SECTORS_PER_TRACK[i];
                }
                // Block (18,1) sits right after the header block (18,0) in the flat index.
                this.blockAllocated[firstDirIndex] = true;

                // Write synchronized bam to disk image
                this.writeBitmap();
                return;
            }
            ErrorHandler.report("Illegal combination of track and sector: (18,1)");
            return;
        }
        ErrorHandler.report("Illegal combination of track and sector: (18,0)");
    }

    /**
     Returns the block index of the current track and sector
     */
    public final int currentBlockOffset()
    {
        final int sector = this.sector;
        final int track = this.track;
        if (track < 1 || track > 40 || sector < 0 || sector >= DiskImage.SECTORS_PER_TRACK[track - 1])
        {
            ErrorHandler.report("Illegal combination of track and sector: (" + track + "," + sector + ")");
            // After the report, callers get block 0, which is track 1, sector 0.
            return 0;
        }
        int offset = sector;
        for (int i = 0; i < track - 1; ++i)
        {
            offset += DiskImage.SECTORS_PER_TRACK[i];
        }
        return offset;
    }

    /**
     Locate first free block from given offset
     */
    public final int findFreeBlock(int offset)
    {
        while (offset < this.blockAllocated.length)
        {
            // The start offset itself is checked, and -1 means no free block at or after it.
            if (!this.blockAllocated[offset])
            {
                return offset;
            }
            ++offset;
        }
        return -1;
    }

    /**
     Writes the block allocation map into the directory header block
     */
    public final void writeBitmap()
    {
        // Read the directory header block
        this.track = 18;
        this.sector = 0;
        final byte[] dirBlock = this.readSector();

        // Setup pointer for directory link
        dirBlock[0] = 18;
        // Links the header to the first directory sector (18,1).
        dirBlock[1] = 1;

        // DOS version 'A' followed by an unused byte
        dirBlock[2] = 65;
        dirBlock[3] = 0;

        // Fill in four byte BAM information for each track
        int i = 4;
        int trackIndex = 1;
        int offset = 0;
        // Bytes 4 to 0x8f give 35 four-byte entries, so only tracks 1 to 35 are written.
        while (i < 0x90)
        {
            int freeBlocks = 0;
            int flagBlocks = 0;
            for (int j = 0; j < DiskImage.SECTORS_PER_TRACK[trackIndex - 1]; ++j)
            {
                // Count free block number
                if (!this.blockAllocated[offset])
                {
                    // Bit j of a 24-bit little-endian mask is set when sector j is free.
                    flagBlocks |= 1 << j;
                    ++freeBlocks;
                }
                ++offset;
            }

            // Write free count and bitmap of the track
            dirBlock[i] = (byte)freeBlocks;
            dirBlock[i + 1] = (byte)(flagBlocks & 0xFF);
            dirBlock[i + 2] = (byte)(flagBlocks >> 8 & 0xFF);
            dirBlock[i + 3] = (byte)(flagBlocks >> 16 & 0xFF);

            i += 4;
            ++trackIndex;
        }
        
        // Push new dir block to the disk
        this.writeSector(dirBlock);
    }

    @Override
    public final void deleteFile(final String fileName)
    {
        final String pattern = fileName.trim();
        final DirectoryIterator iterator = new DirectoryIterator(this, false);
        while (!iterator.done)
        {
            // Read next directory entry
            final byte[] dirEntry = iterator.nextElement();
            final int type = dirEntry[2] & 0xff;
            final DiskDirectoryEntry entry = DiskImage.parseEntry(dirEntry);
            // Every non-empty entry matching the name is deleted, not just the first.
            if ((type != 0) && (DiskStrings.matches(entry, pattern, null)))
            {
                // File found, delete file
                dirEntry[2] = 0;
                iterator.write(dirEntry);

                // Mark the sectors of the file's chain as free
                int track = entry.startTrack;
                int sector = entry.startSector;
                final Set<Integer> visited = new HashSet<>();
                while (track != 0)
                {
                    this.track = track;
                    this.sector = sector;
                    final int offset = this.currentBlockOffset();
                    // The visited set ends the walk if a chain loops back to a block it already
                    // freed.
                    if (!visited.add(offset))
                    {
                        break;
                    }

                    this.blockAllocated[offset] = false;
                    ++this.freeBlocks;

                    final byte[] block = this.readSector();
                    // Bytes 0 and 1 link to the next block. Track 0 ends the chain.
                    track = block[0] & 0xff;
                    sector = block[1] & 0xff;
                }
            }
        }

        // Write disk bitmap upon released sectors
        this.writeBitmap();
    }

    @Override
    public final Enumeration listFiles()
    {
        return new DirectoryEnumeration(this);
    }

    @Override
    public final void mountImage(final byte[] image)
    {
        // Keep the raw image data
        this.data = image;
        
        // Count the blocks of all 40 tracks
        this.track = 1;
        this.sector = 0;
        int i = 0;
        int blocks = 0;

        while (i < 40)
        {
            blocks += DiskImage.SECTORS_PER_TRACK[i];
            ++i;
        }

        // One allocation flag per block
        this.blockAllocated = new boolean[blocks];

        // Read the directory header block (track 18, sector 0)
        this.track = 18;
        this.sector = 0;
        final byte[] dirBlock = this.readSector();

        this.diskId = new int[] {
            dirBlock[0xa2] & 0xff,
            dirBlock[0xa3] & 0xff
        };

        // Read the disk name
        this.diskName = DiskStrings.readString(dirBlock, 0x90, 16);

        this.freeBlocks = 0;
        int j = 4;
        int k = 1;
        blocks = 0;

        // Bytes 0x04 ~ 0x90 hold four bytes of BAM per track; a set bit marks a free sector
        while (j < 0x90)
        {
            // Number of available blocks
            this.freeBlocks += dirBlock[j];

            // Free sector bitmap of the track
            final int blockStatus = ((dirBlock[j + 1] & 0xff) + ((dirBlock[j + 2] & 0xff) << 8) + ((dirBlock[j + 3] & 0xff) << 16));
            for (int l = 0; l < DiskImage.SECTORS_PER_TRACK[k - 1]; ++l)
            {
                // A clear bit in the mask marks the sector as allocated.
                this.blockAllocated[blocks] = (((1 << l) & blockStatus) == 0);
                ++blocks;
            }

            j += 4;
            ++k;
        }
        // Tracks 36 to 40 have no BAM entries, so they are never handed out.
        Arrays.fill(this.blockAllocated, blocks, this.blockAllocated.length, true);
    }

    @Override
    public final byte[] readChain(final DiskDirectoryEntry entry)
    {
        // Initial capacity from the file's block count
        final ByteArrayOutputStream stream = new ByteArrayOutputStream(entry.blocks << 8);

        boolean lastSector = false;

        // Get initial track and sector address of the file
        int track = entry.startTrack;
        int sector = entry.startSector;
        
        // Follow the sector chain until its last sector
        final Set<Integer> visited = new HashSet<>();
        while (!lastSector)
        {
            // Read out disk file sectors
            this.track = track;
            this.sector = sector;
            // Stops on a repeated block so a looping chain cannot run forever.
            if (!visited.add(this.currentBlockOffset()))
            {
                break;
            }
            final byte[] block = this.readSector();
            
            // Check next track and sector number
            track = (block[0] & 0xff);
            sector = (block[1] & 0xff);

            lastSector = (track == 0x0);
            // In the last block, byte 1 is the index of the last used byte. A value of 101 yields
            // 100 data bytes, clamped to 0 to 254. Other blocks carry 254 data bytes after the two
            // link bytes.
            stream.write(block, 2, (track == 0) ? Math.max(0, Math.min(sector - 1, 0xfe)) : 0xfe);
        }
        
        // Returns the file data
        return stream.toByteArray();
    }

    @Override
    public final void renameFile(final String oldName, final String newName)
    {
        final Vector<String> names = new Vector<>();
        final DirectoryIterator iterator = new DirectoryIterator(this, false);
        
        while (true)
        {
            // Collect the names of all existing files
            boolean exhausted = false;
            DiskDirectoryEntry entry = null;
            // The first pass ends when the iterator throws NoSuchElementException or
            // IndexOutOfBoundsException.
            while (entry == null)
            {
                try
                {
                    final byte[] raw = iterator.nextElement();
                    if ((raw[2] & 0xff) != 0x0)
                    {
                        entry = DiskImage.parseEntry(raw);
                    }
                    continue;
                }
                catch (NoSuchElementException | IndexOutOfBoundsException ex)
                {
                    entry = null;
                }
                break;
            }
            if (entry != null)
            {
                names.addElement(entry.name.trim());
            }
            else
            {
                exhausted = true;
            }
            
            // Stop when the directory is exhausted
            if (exhausted) break;
        }

        // Can't rename if the desired file name is already there
        if (names.contains(newName.trim()))
        {
            ErrorHandler.report("File '" + newName + "' already exists!");
        }
        else
        {
            // Find and rename the specified file
            final DirectoryIterator renamer = new DirectoryIterator(this, false);
            while (!renamer.done)
            {
                final byte[] dirEntry = renamer.nextElement();
                if (((dirEntry[2] & 0xff) != 0x0))
                {
                    final String name = DiskStrings.readString(dirEntry, 5, 16).trim();

                    // Check if it is the same name
                    if (name.equals(oldName.trim()))
                    {
                        DiskStrings.writeString(dirEntry, 5, newName);
                        renamer.write(dirEntry);
                        // Only the first entry with the old name is renamed.
                        break;
                    }
                }
            }
        }
    }

    @Override
    public final void writeFile(final String name, final byte[] content)
    {
        // A leading '@' or '@:' replaces an existing file
        String fileName = name;
        // An empty name throws StringIndexOutOfBoundsException here.
        if (fileName.charAt(0) == '@')
        {
            final int startIndex = fileName.startsWith("@:") ? 2 : 1;
            fileName = fileName.substring(startIndex);
            // Deleting first makes the old file's blocks count as free for the space check.
            this.deleteFile(fileName);
        }
        
        // Ensure enough disk space to hold the file

        // Number of free blocks
        int freeCount = 0;

        // Free blocks are counted from the map, not from the freeBlocks field.
        for (final boolean allocated : this.blockAllocated) {
            if (!allocated) {
                ++freeCount;
            }
        }

        // Each sector holds 254 bytes of data
        if (freeCount * 254 < content.length)
        {
            // There is not enough disk space to write that file!
            ErrorHandler.report("Not enough space on the disk");
        }
        else
        {
            // Find the first sector to write data
            int currentSector = this.findFreeBlock(0);
            // The first block is kept for the directory entry. An empty array writes no blocks and
            // records a count of 0.
            final TrackSector currentTrackSector = trackSectorOf(currentSector);

            int remainingBytes = content.length;
            int blocksWritten = 0;

            // Allocate blocks one by one, linking each to the next free block
            while (remainingBytes > 0)
            {
                this.blockAllocated[currentSector] = true;
                --this.freeBlocks;
                // The current block was just marked allocated, so the search returns the next free
                // one.
                final int nextSector = this.findFreeBlock(currentSector);
                final TrackSector trackSector = trackSectorOf(nextSector);
                final byte[] block = new byte[256];
                
                // If there are more than 254 bytes of data to be written,
                // link to the next track and sector, otherwise store the index of the last used byte

                if (remainingBytes > 254)
                {
                    block[0] = (byte)trackSector.track;
                    block[1] = (byte)trackSector.sector;
                }
                else
                {
                    // Index of the last data byte in this block
                    block[1] = (byte)(remainingBytes + 1);
                }
                
                // Write to the sector data block corresponding to the file
                System.arraycopy(content, content.length - remainingBytes, block, 2, Math.min(remainingBytes, 0xFE));
                this.track = trackSectorOf(currentSector).track;
                this.sector = trackSectorOf(currentSector).sector;
                this.writeSector(block);

                ++blocksWritten;
                remainingBytes -= 254;
                currentSector = nextSector;
            }
            
            // Find an unused directory entry for the file record
            final DirectoryIterator iterator = new DirectoryIterator(this, true);

            while (!iterator.done)
            {
                // Create the file record in the directory track
                final byte[] dirEntry = iterator.nextElement();
                final int type = dirEntry[2] & 0xff;
                
                if (type == 0)
                {
                    // Write file type and start track and sector of the file record
                    dirEntry[2] = -126;
                    dirEntry[3] = (byte)currentTrackSector.track;
                    dirEntry[4] = (byte)currentTrackSector.sector;

                    // Write the file name
                    DiskStrings.writeString(dirEntry, 5, fileName.trim());
                    
                    // Reset rest of the file record to zeros
                    for (int k = 21; k < 30; ++k)
                    {
                        dirEntry[k] = 0;
                    }
                    
                    // Write back file size to the file record
                    dirEntry[30] = (byte)(blocksWritten % 256);
                    dirEntry[31] = (byte)(blocksWritten / 256);

                    iterator.write(dirEntry);
                    break;
                }
            }
            
            // Saves the new allocations into the header block.
            this.writeBitmap();
        }
    }
    
    @Override
    public final int[] getDiskId()
    {
        // This returns the internal array, so changes to it reach the next formatDisk.
        return this.diskId;
    }
}
