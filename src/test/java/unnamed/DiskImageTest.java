/*
 * Checks the disk image classes without the machine. It covers the D64 track layout and the map
 * between block index and track/sector, formatting, and writing, reading, deleting and renaming
 * files. It also checks how file and directory blocks chain, and how writes are bounded. A T64 and
 * a P00 built byte by byte here, and a bare PRG, are mounted through ImageAdapter with the
 * matching reader. The formatted and program helpers make fresh disks and files whose bytes depend
 * on their size, so a wrong file or length shows.
 */
package unnamed;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Enumeration;
import java.util.List;
import org.junit.Test;

/**
 * The disk image rules: D64 geometry, directory and file chains, and the archive images.
 */
public class DiskImageTest {

    /** A blank, formatted 35-track D64. */
    static D64Disk formatted(String name) {
        D64Disk disk = new D64Disk();
        // 174848 bytes = 683 blocks * 256 bytes, the size of a 35-track image.
        disk.mountImage(new byte[174848]);
        disk.formatDisk(name);
        return disk;
    }

    /** A program: load address $0801, then size bytes counting up. */
    static byte[] program(int size) {
        // Two load-address bytes plus size data bytes, so program(100) is 102 bytes. The data
        // starts at size and steps by 7, so files of different sizes differ.
        byte[] data = new byte[size + 2];
        data[0] = 0x01;
        data[1] = 0x08;
        for (int i = 0; i < size; i++) {
            data[i + 2] = (byte) (i * 7 + size);
        }
        return data;
    }

    static List<String> names(DiskImage image) {
        List<String> names = new ArrayList<>();
        // listFiles returns a raw Enumeration, hence the cast on each element.
        for (Enumeration files = image.listFiles(); files.hasMoreElements(); ) {
            names.add(((DiskDirectoryEntry) files.nextElement()).name);
        }
        return names;
    }

    // ---------------------------------------------------------------- geometry

    @Test
    public void tracksHaveTheD64SectorCounts() {
        int blocks35 = 0;
        for (int t = 0; t < 35; t++) {
            blocks35 += DiskImage.SECTORS_PER_TRACK[t];
        }
        // 17 tracks of 21 sectors, 7 of 19, 6 of 18 and 5 of 17 give 357 + 133 + 108 + 85 = 683.
        assertEquals("blocks of a 35-track disk", 683, blocks35);
        assertEquals(174848, blocks35 * 256);
        // Index 16 is track 17, the last with 21 sectors; index 39 is track 40, so the table
        // covers 40 tracks.
        assertEquals(21, DiskImage.SECTORS_PER_TRACK[16]);
        assertEquals(19, DiskImage.SECTORS_PER_TRACK[17]);
        assertEquals(18, DiskImage.SECTORS_PER_TRACK[24]);
        assertEquals(17, DiskImage.SECTORS_PER_TRACK[39]);
    }

    @Test
    public void blockIndexAndTrackSectorAgree() {
        D64Disk disk = formatted("GEO");
        int blocks = disk.blockAllocated.length;
        // Each block index must map to a track/sector whose seek gives the same index back as the
        // current block offset.
        for (int i = 0; i < blocks; i++) {
            TrackSector ts = D64Disk.trackSectorOf(i);
            disk.seek(ts.track, ts.sector);
            assertEquals("block " + i, i, disk.currentBlockOffset());
        }
        // Tracks 1 to 17 hold 357 blocks, so block 357 is (18,0).
        TrackSector header = D64Disk.trackSectorOf(357);
        assertEquals(18, header.track);
        assertEquals(0, header.sector);
    }

    @Test
    public void formatWritesHeaderAndBam() {
        D64Disk disk = formatted("MY DISK");
        // Mounting the formatted bytes afresh reads the name and the BAM from the image itself.
        D64Disk reread = new D64Disk();
        reread.mountImage(disk.data);
        assertEquals("MY DISK", reread.diskName);
        assertTrue("header block (18,0) in use", reread.blockAllocated[357]);
        assertTrue("first directory block (18,1) in use", reread.blockAllocated[358]);
        assertFalse(reread.blockAllocated[0]);
        assertEquals("two blocks of 683 used", 681, reread.freeBlocks);
    }

    // ------------------------------------------------------- directory and files

    @Test
    public void writtenFilesAreListedAndReadBack() throws DiskException {
        D64Disk disk = formatted("TWO FILES");
        byte[] small = program(100);
        byte[] large = program(600);
        disk.writeFile("SMALL", small);
        disk.writeFile("LARGE", large);

        assertEquals(List.of("SMALL", "LARGE"), names(disk));
        Enumeration files = disk.listFiles();
        DiskDirectoryEntry first = (DiskDirectoryEntry) files.nextElement();
        DiskDirectoryEntry second = (DiskDirectoryEntry) files.nextElement();
        assertEquals("PRG", first.getTypeLabel());
        // 102 bytes fit one block of 254 data bytes, and 602 bytes need ceil(602 / 254) = 3
        // blocks.
        assertEquals("blocks of 102 bytes", 1, first.blocks);
        assertEquals("blocks of 602 bytes", 3, second.blocks);

        assertArrayEquals(small, disk.readFile("SMALL", "PRG"));
        assertArrayEquals(large, disk.readFile("LARGE", "PRG"));
        // '*' matches the rest of a name and '?' matches one character; a null type still finds
        // the file.
        assertArrayEquals("wildcard", large, disk.readFile("LA*", "PRG"));
        assertArrayEquals("one-char wildcard", small, disk.readFile("SMAL?", null));
    }

    @Test
    public void fileChainLinksBlocksAndEndsWithLastByteIndex() {
        D64Disk disk = formatted("CHAIN");
        byte[] file = program(600);
        disk.writeFile("CHAINED", file);
        DiskDirectoryEntry entry = (DiskDirectoryEntry) disk.listFiles().nextElement();

        int track = entry.startTrack;
        int sector = entry.startSector;
        int blocks = 0;
        int bytes = 0;
        while (track != 0) {
            disk.seek(track, sector);
            byte[] block = disk.readBlock();
            blocks++;
            track = block[0] & 0xFF;
            sector = block[1] & 0xFF;
            // Each block starts with a link to the next one. The last block has track 0, and its
            // second byte is the index of its last used byte, so it holds that value minus 1 data
            // bytes. 602 = 254 + 254 + 94 gives a last link byte of 95.
            bytes += track != 0 ? 254 : sector - 1;
        }
        assertEquals(3, blocks);
        assertEquals(file.length, bytes);
        assertArrayEquals(file, disk.readChain(entry));
    }

    @Test
    public void directoryGrowsPastItsFirstBlock() throws DiskException {
        D64Disk disk = formatted("MANY");
        for (int i = 0; i < 10; i++) {
            // Ten entries outgrow the first directory block (18,1), so a second directory block is
            // chained on.
            disk.writeFile("FILE" + i, program(10 + i));
        }
        List<String> names = names(disk);
        assertEquals(10, names.size());
        assertEquals("FILE9", names.get(9));
        assertArrayEquals(program(19), disk.readFile("FILE9", "PRG"));

        disk.seek(18, 1);
        byte[] first = disk.readBlock();
        // first[0] is the next directory block's track and first[1] its sector.
        assertEquals("first directory block links on track 18", 18, first[0]);
        D64Disk reread = new D64Disk();
        reread.mountImage(disk.data);
        assertEquals("the new directory block is in the BAM", 10, names(reread).size());
        // Track 18 starts at block 357, so 357 + sector is the index of the new directory block.
        assertTrue(reread.blockAllocated[357 + (first[1] & 0xFF)]);
    }

    @Test
    public void deleteAndRenameChangeTheDirectory() throws DiskException {
        D64Disk disk = formatted("EDIT");
        disk.writeFile("KEEP", program(300));
        disk.writeFile("GONE", program(300));
        int free = disk.freeBlocks;
        disk.deleteFile("GONE");
        assertEquals(List.of("KEEP"), names(disk));
        // program(300) is 302 bytes, which is two blocks.
        assertEquals("two blocks freed", free + 2, disk.freeBlocks);

        disk.renameFile("KEEP", "KEPT");
        assertEquals(List.of("KEPT"), names(disk));
        assertArrayEquals(program(300), disk.readFile("KEPT", "PRG"));
        // Reading the old name must now throw DiskException.
        try {
            disk.readFile("KEEP", "PRG");
            fail("the old name is gone");
        } catch (DiskException expected) {
            // expected
        }
    }

    @Test
    public void writesStayInsideTheBlockAndTheImage() throws DiskException {
        D64Disk disk = formatted("FULL");
        disk.seek(1, 0);
        disk.writeBlock(new byte[] {1, 2, 3});
        // The three bytes land at the start of the block, and byte 3 stays 0 from formatting.
        assertArrayEquals(new byte[] {1, 2, 3, 0}, Arrays.copyOf(disk.readBlock(), 4));

        // 700 blocks fit tracks 1 to 40, not the 681 free blocks of tracks 1 to 35
        D64Disk reread = new D64Disk();
        reread.mountImage(disk.data);
        // program(700 * 254) needs 701 blocks; the write returns without throwing and leaves no
        // directory entry.
        reread.writeFile("BIG", program(700 * 254));
        assertEquals(List.of(), names(reread));
        // 681 * 254 - 2 data bytes plus the 2-byte load address are exactly 681 * 254 bytes, which
        // is every free block.
        reread.writeFile("FITS", program(681 * 254 - 2));
        assertArrayEquals(program(681 * 254 - 2), reread.readFile("FITS", "PRG"));
    }

    @Test
    public void namesArePaddedWithShiftedSpaces() {
        byte[] bytes = new byte[16];
        DiskStrings.writeString(bytes, 0, "ABC");
        assertEquals((byte) 'C', bytes[2]);
        // Names are padded with $A0 out to 16 bytes, and readString drops that padding again.
        assertEquals((byte) 0xA0, bytes[3]);
        assertEquals((byte) 0xA0, bytes[15]);
        assertEquals("ABC", DiskStrings.readString(bytes, 0, 16));
    }

    // ------------------------------------------------------------------ archives

    @Test
    public void t64EntriesAreReadWithTheirLoadAddress() throws IOException, DiskException {
        ByteArrayOutputStream file = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(file);
        byte[] header = new byte[64];
        byte[] signature = "C64 tape image file".getBytes(StandardCharsets.US_ASCII);
        System.arraycopy(signature, 0, header, 0, signature.length);
        header[0x22] = 1;
        header[0x24] = 1;
        byte[] tapeName = "MY TAPE                 ".getBytes(StandardCharsets.US_ASCII);
        System.arraycopy(tapeName, 0, header, 0x28, 24);
        out.write(header);
        byte[] entry = new byte[32];
        entry[0] = 1;
        entry[1] = (byte) 0x82;
        // The load address bytes are $00, $10 ($1000), as the read-back data shows. The next pair,
        // $1005, lies five past it, matching the five data bytes.
        entry[2] = 0x00;
        entry[3] = 0x10;
        entry[4] = 0x05;
        entry[5] = 0x10;
        // 96 = 64 header bytes + one 32-byte entry, which is where the data bytes follow.
        entry[8] = 96;
        byte[] name = "TAPEPROG        ".getBytes(StandardCharsets.US_ASCII);
        System.arraycopy(name, 0, entry, 16, 16);
        out.write(entry);
        out.write(new byte[] {1, 2, 3, 4, 5});

        ImageAdapter image = new ImageAdapter(new T64Reader());
        image.mountImage(file.toByteArray());
        assertEquals("MY TAPE", image.diskName);
        assertEquals(List.of("TAPEPROG"), names(image));
        // Five data bytes plus the two address bytes round up to one block.
        assertEquals("a partly filled block counts", 1, ((DiskDirectoryEntry) image.listFiles().nextElement()).blocks);
        // The reader puts the entry's load address in front of the data.
        assertArrayEquals(new byte[] {0x00, 0x10, 1, 2, 3, 4, 5}, image.readFile("TAPEPROG", "PRG"));
    }

    @Test
    public void p00AndPrgHoldOneProgram() throws DiskException {
        byte[] prg = program(50);
        // The P00 header is 26 bytes: "C64File" at offset 0, the name at 8, and the program from
        // 26.
        byte[] p00 = new byte[26 + prg.length];
        System.arraycopy("C64File".getBytes(StandardCharsets.US_ASCII), 0, p00, 0, 7);
        System.arraycopy("P00NAME".getBytes(StandardCharsets.US_ASCII), 0, p00, 8, 7);
        System.arraycopy(prg, 0, p00, 26, prg.length);

        ImageAdapter p00Image = new ImageAdapter(new P00FileReader((byte) 0));
        p00Image.mountImage(p00);
        assertEquals(List.of("P00NAME"), names(p00Image));
        assertArrayEquals(prg, p00Image.readFile("P00NAME", "PRG"));

        // Built with 1, the reader takes the bytes as a bare PRG holding a single file, so "*"
        // reads it.
        ImageAdapter prgImage = new ImageAdapter(new P00FileReader((byte) 1));
        prgImage.mountImage(prg);
        assertEquals(1, names(prgImage).size());
        assertArrayEquals(prg, prgImage.readFile("*", "PRG"));
    }
}
