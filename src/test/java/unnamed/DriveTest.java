/*
 * Checks the machine's four 1541 drives piece by piece: images are attached through insertImage or
 * DriveImageLoader and read back with listImageFiles, readFile and loadProgram, while the drive
 * CPU, VIAs, GCR controller and bus are driven by direct calls and hand-set cycle counts. The
 * drive CPU tests assemble the firmware with acme at test time, so they need acme on the path and
 * stubs/roms under the working directory. The snapshot test writes bus and drive state in a fixed
 * order and reads it back in that same order.
 */
package unnamed;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;
import org.junit.Test;

/**
 * The 1541 drives of a machine: attaching images, reading files, the emulation levels, the drive
 * CPU on the stand-in firmware, GCR and snapshots.
 */
public class DriveTest {

    /** A D64 holding the given programs, named after their index ("ONE", "TWO", ...). */
    static byte[] d64(String... names) {
        // Program i has 100 + 300·i bytes, so the first name gets 100 bytes and the second 400,
        // the length the load test compares.
        D64Disk disk = DiskImageTest.formatted("TEST DISK");
        for (int i = 0; i < names.length; i++) {
            disk.writeFile(names[i], DiskImageTest.program(100 + 300 * i));
        }
        return disk.data;
    }

    static FloppyDrive attached(C64Machine machine, byte[] image, String name) throws IOException {
        // Always drive 0, which the KERNAL addresses as device 8.
        FloppyDrive drive = machine.drives[0];
        drive.insertImage(new ByteArrayInputStream(image), name);
        return drive;
    }

    /** The stand-in firmware, assembled from stubs/roms/floppy.asm with acme. */
    static byte[] firmware() throws IOException, InterruptedException {
        // The temporary file is removed when the JVM exits, not when the test ends.
        File rom = File.createTempFile("floppy", ".c64");
        rom.deleteOnExit();
        Process acme = new ProcessBuilder("acme", "-DOUTFILE_FROM_CMDLINE=1", "-f", "plain", "-o",
                rom.getPath(), "stubs/roms/floppy.asm").inheritIO().start();
        // A failed assembly stops the test here, before a missing or partial file is read.
        assertEquals("acme exit code", 0, acme.waitFor());
        return Files.readAllBytes(rom.toPath());
    }

    /** Puts the firmware under the drive's trap opcodes and resets its CPU. */
    static void loadFirmware(FloppyDrive drive) throws IOException, InterruptedException {
        byte[] rom = firmware();
        assertEquals(16384, rom.length);
        byte[] memory = drive.cpu.memory;
        for (int i = 0; i < rom.length; i++) {
            // Only zero bytes are overwritten: a nonzero byte already in drive memory from index
            // $800 on stays, and the firmware fills the rest.
            if (memory[0x800 + i] == 0) {
                memory[0x800 + i] = rom[i];
            }
        }
        // The reset follows the copy, so the CPU starts from the new contents.
        drive.cpu.reset();
    }

    // ------------------------------------------------------------- images

    @Test
    public void attachedD64IsListedAndLoaded() throws IOException, DiskException {
        C64Machine machine = new C64Machine(null);
        FloppyDrive drive = attached(machine, d64("ONE", "TWO"), "games.d64");
        assertEquals(Arrays.asList("ONE", "TWO"), drive.listImageFiles());

        // The compare skips TWO's two-byte load address and checks its 400 bytes from $0801.
        machine.loadProgram("TWO");
        byte[] two = DiskImageTest.program(400);
        assertArrayEquals(Arrays.copyOfRange(two, 2, two.length),
                Arrays.copyOfRange(machine.cpu.memory, 0x0801, 0x0801 + 400));
        try {
            // A name that no file has makes readFile throw DiskException, not return an empty
            // result.
            drive.readFile("THREE", "PRG");
            fail("no such file");
        } catch (DiskException expected) {
            // expected
        }

        drive.detachImage();
        assertTrue(drive.listImageFiles().isEmpty());
        // Detaching takes the drive off the bus, leaving one slot, the computer's.
        assertEquals("only the computer is left on the bus", 1, machine.iecBus.slots.size());

        attached(machine, d64("AGAIN"), "again.d64");
        // Setting the clock first gives the sector read below a known time to record.
        machine.cpu.cycles = 3000000;
        drive.currentImage.seek(18, 0);
        drive.currentImage.readSector();
        assertEquals("a block read of the new image counts as access", 3000000, drive.lastAccessCycle);
    }

    @Test
    public void zippedD64AndUnknownTypes() throws IOException {
        ByteArrayOutputStream zipped = new ByteArrayOutputStream();
        try (ZipOutputStream zip = new ZipOutputStream(zipped)) {
            zip.putNextEntry(new ZipEntry("readme.txt"));
            zip.write(new byte[] {'h', 'i'});
            zip.putNextEntry(new ZipEntry("disk.d64"));
            // The D64 is the second entry, after a text file, so the loader has to pass over
            // entries that are not images.
            zip.write(d64("ZIPPED"));
        }
        C64Machine machine = new C64Machine(null);
        DriveImageLoader.loadStream(machine, 1, "disk.zip", new ByteArrayInputStream(zipped.toByteArray()));
        assertEquals(Arrays.asList("ZIPPED"), machine.drives[1].listImageFiles());

        // Ten zero bytes named .txt are refused without an exception; the drive simply stays
        // empty.
        FloppyDrive drive = attached(machine, new byte[10], "notes.txt");
        assertEquals("unsupported type leaves the drive empty", null, drive.currentImage);
    }

    @Test
    public void prgIsAttachedAsOneFile() throws IOException, DiskException {
        C64Machine machine = new C64Machine(null);
        byte[] prg = DiskImageTest.program(20);
        FloppyDrive drive = attached(machine, prg, "game.prg");
        assertEquals(1, drive.listImageFiles().size());
        // Read as "*", the single file comes back whole, load address included.
        assertArrayEquals(prg, drive.readFile("*", "PRG"));
    }

    // ------------------------------------------------------ emulation levels

    @Test
    public void emulationLevelsBuildTheirHandlers() {
        FloppyDrive drive = new C64Machine(null).drives[2];
        assertTrue("default 'balanced'", drive.emulation instanceof StandardEmulationHandler);
        // Level 0 switches to IecBusHandler with timing off; 100 goes back to
        // StandardEmulationHandler with compatibleMode set, and 50 clears that flag.
        drive.setEmulationLevel(0);
        assertTrue(drive.emulation instanceof IecBusHandler);
        assertFalse(drive.timingEnabled);
        drive.setEmulationLevel(100);
        assertTrue(drive.emulation instanceof StandardEmulationHandler);
        assertTrue(drive.compatibleMode);
        drive.setEmulationLevel(50);
        assertFalse(drive.compatibleMode);
        assertEquals(50, drive.emulationLevel);
    }

    @Test
    public void fastModeListsTheDirectoryAsBasic() throws IOException {
        C64Machine machine = new C64Machine(null);
        FloppyDrive drive = attached(machine, d64("ONE", "TWO"), "x.d64");
        // Writing "$" and calling process() asks for the directory; input then holds it as a BASIC
        // program file.
        LoadChannel channel = new LoadChannel(drive);
        channel.output.write('$');
        channel.process();
        byte[] listing = channel.input.readAllBytes();
        assertEquals("load address $0401", 0x01, listing[0]);
        assertEquals(0x04, listing[1]);
        String text = new String(listing, "ISO-8859-1");
        assertTrue(text, text.contains("\"TEST DISK       \""));
        assertTrue(text, text.contains("\"ONE\"") && text.contains("\"TWO\""));
        assertTrue(text, text.contains("BLOCKS FREE."));
        // The header line starts at $0401 (index 2); its link points just past its closing 0.
        int next = (listing[2] & 0xFF) | (listing[3] & 0xFF) << 8;
        // Address A sits at index A - $0401 + 2, so this is the byte just before the next line,
        // the header's closing 0: next = $0420 gives index 32, and the next line starts at 33.
        assertEquals(0, listing[next - 0x0401 + 1]);
        // A nonzero byte where the next line starts shows that more lines follow.
        assertTrue(listing[next - 0x0401 + 2] != 0);
    }

    // ------------------------------------------------------------ drive CPU

    @Test
    public void driveCpuBootsToItsIdleLoopAndRunsJobs() throws Exception {
        C64Machine machine = new C64Machine(null);
        FloppyDrive drive = machine.drives[0];
        loadFirmware(drive);
        // run() returns once the firmware has booted into its idle loop and the drive sleeps.
        drive.run();
        assertFalse("asleep in the idle loop", drive.awake);
        assertEquals("stopped after the CLI at $EBFF", 0xEC00, drive.cpu.programCounter);
        assertFalse(drive.cpu.interruptDisable);

        byte[] image = d64("ONE");
        attached(machine, image, "jobs.d64");
        byte[] ram = drive.cpu.memory;
        // Job queue: byte 0 is buffer 0's job, $80 for a read, and bytes 6 and 7 its track and
        // sector, 18 and 0; buffer 0 is RAM $0300-$03FF.
        ram[0] = (byte) 0x80;
        ram[6] = 18;
        ram[7] = 0;
        // At most three ticks of 20000 cycles, ending as soon as the job byte turns into 1; the
        // C64 clock is moved along with each tick.
        for (long cycle = 20000; cycle <= 60000 && ram[0] != 1; cycle += 20000) {
            machine.cpu.cycles = cycle;
            drive.emulation.tick(cycle);
        }
        assertEquals("read job done", 1, ram[0]);
        assertArrayEquals("block 18,0 in buffer 0", Arrays.copyOfRange(image, 357 * 256, 358 * 256),
                Arrays.copyOfRange(ram, 0x300, 0x400));
        assertEquals("the drive runs only when its bus or timer needs it", 0xEC00,
                drive.cpu.programCounter);
        int[] via2 = drive.vias[1].registers;
        // VIA registers 4 and 5 are timer 1's counter, low byte first.
        assertTrue("timer 1 runs on from its latch", (via2[4] | via2[5] << 8) <= 15000);
    }

    @Test
    public void atnWakesTheDriveWhichAcknowledges() throws Exception {
        C64Machine machine = new C64Machine(null);
        FloppyDrive drive = machine.drives[0];
        loadFirmware(drive);
        drive.run();
        attached(machine, d64("ONE"), "bus.d64");
        machine.cpu.cycles = 5000000;
        assertTrue(drive.isIdle());
        assertEquals("asleep until the bus wakes it", Long.MAX_VALUE, drive.wakeCycle);

        // Bus bit 1 is ATN; setting it from the C64 side wakes the drive at once, with no tick
        // needed.
        machine.iecBus.writeBit(machine, 1, true);
        assertTrue("woken", drive.awake);
        assertEquals(machine.cpu.cycles, drive.wakeCycle);
        // isSet(3) reports DATA as held, while readBit gives false for it, the level a held line
        // reads as.
        assertTrue("DATA pulled in answer to ATN", machine.iecBus.isSet(3));
        assertFalse(machine.iecBus.readBit(machine, 3));
        assertTrue("ATN interrupt pending", drive.cpu.irqSources.contains(drive.vias[0]));

        // 100 cycles are enough for the firmware's interrupt handler to run and clear the VIA's
        // ATN flag.
        drive.emulation.tick(machine.cpu.cycles + 100);
        assertFalse("the interrupt handler cleared the ATN flag", drive.cpu.irqSources.contains(drive.vias[0]));
    }

    // ------------------------------------------------------------------ GCR

    @Test
    public void gcrTrackDecodesToItsSector() throws IOException {
        C64Machine machine = new C64Machine(null);
        byte[] image = d64("ONE");
        FloppyDrive drive = attached(machine, image, "gcr.d64");
        DriveController controller = (DriveController) drive.vias[1];
        controller.track = 18;
        controller.sector = 0;
        controller.formatTrack();
        // 0x1ff marks a SYNC at index 0 and again at 20, so the header's GCR lies between the two.
        assertEquals("SYNC before the header", 0x1ff, controller.trackData[0]);
        assertEquals("SYNC before the data", 0x1ff, controller.trackData[20]);

        // bitCount 0 and dataIndex 1 start decoding just past the header's SYNC.
        controller.bitCount = 0;
        controller.dataIndex = 1;
        int[] id = drive.currentImage.getDiskId();
        int[] header = new int[6];
        for (int i = 0; i < 6; i++) {
            header[i] = controller.readGcrByte();
        }
        // Mark 8, then the checksum, sector, track and the two ID bytes, second first; the
        // checksum is 0 ^ 18 ^ id0 ^ id1.
        assertArrayEquals(new int[] {8, id[0] ^ id[1] ^ 18, 0, 18, id[1], id[0]}, header);

        controller.bitCount = 0;
        // Index 21 is just past the data block's SYNC.
        controller.dataIndex = 21;
        assertEquals("data block mark", 7, controller.readGcrByte());
        int checksum = 0;
        for (int i = 0; i < 256; i++) {
            int value = controller.readGcrByte();
            assertEquals("byte " + i, image[357 * 256 + i] & 0xFF, value);
            checksum ^= value;
        }
        // The byte after the 256 data bytes is the XOR of all of them.
        assertEquals(checksum, controller.readGcrByte());
    }

    @Test
    public void gcrCodesHaveNoLongRunsOfZeros() {
        for (int nibble = 0; nibble < 16; nibble++) {
            int code = DriveController.ENCODE_TABLE[nibble];
            assertEquals(nibble, DriveController.DECODE_TABLE[code]);
            for (int other = 0; other < 16; other++) {
                int pair = code << 5 | DriveController.ENCODE_TABLE[other];
                // Two 5-bit codes make 10 bits; setting bit 10 keeps the first code's leading
                // zeros in toBinaryString, so a run of zeros across the join or at the start is
                // caught.
                assertFalse(Integer.toBinaryString(pair), Integer.toBinaryString(pair | 1 << 10).contains("000"));
            }
        }
    }

    // ------------------------------------------------------------- snapshots

    @Test
    public void drivesAndBusSurviveASnapshot() throws IOException {
        C64Machine machine = new C64Machine(null);
        attached(machine, d64("ONE"), "state.d64");
        // Levels 100 and 0 differ from the default, so the restore has to rebuild both handler
        // kinds; bus bit 2 gives the bus state something to carry.
        machine.drives[0].setEmulationLevel(100);
        machine.drives[3].setEmulationLevel(0);
        machine.iecBus.writeBit(machine, 2, true);
        try {
            machine.drives[0].writeState(new DataOutputStream(new ByteArrayOutputStream()));
            fail("a drive just used is busy");
        } catch (SerializationException expected) {
            // expected
        }
        // With the clock moved on to 2,000,000 cycles, the same drives write their state below
        // without that error.
        machine.cpu.cycles = 2000000;

        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(bytes);
        // Bus first, then all drives, then the marker; the reads below follow the same order and
        // end on readMarker.
        machine.iecBus.writeState(out);
        StreamUtil.writeAll(out, machine.drives);
        out.writeInt(StreamUtil.MARKER);

        C64Machine restored = new C64Machine(null);
        DataInputStream in = new DataInputStream(new ByteArrayInputStream(bytes.toByteArray()));
        restored.iecBus.readState(in);
        StreamUtil.readAll(in, restored.drives);
        StreamUtil.readMarker(in);
        assertTrue(restored.iecBus.readBit(restored, 2));
        for (int i = 0; i < 4; i++) {
            assertEquals("drive " + i, machine.drives[i].stateHash(), restored.drives[i].stateHash());
            assertEquals(machine.drives[i].lastAccessCycle, restored.drives[i].lastAccessCycle);
        }
        assertEquals(100, restored.drives[0].emulationLevel);
        assertTrue(restored.drives[3].emulation instanceof IecBusHandler);
    }
}
