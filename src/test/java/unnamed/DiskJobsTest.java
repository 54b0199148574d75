/*
 * Runs a whole C64 on its own thread and checks disk jobs end to end. start() formats an image
 * holding BORDER and DATA, gives it the ID "ID", puts it in drive 8 at level 0 and waits for the
 * READY prompt. Tests type BASIC through the keyboard, read screen RAM back as text to see the
 * KERNAL's messages, and compare memory from $0801 and the pointers at $AE and $2D with the
 * program bytes. Direct changes to memory, drives or listeners are made between pause() and
 * resume(), so they never land in the middle of an emulated step.
 */
package unnamed;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static unnamed.C64MachineTest.waitFor;

import java.io.ByteArrayInputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * LOAD, LOAD "$" and SAVE typed on the running C64, the stand-in firmware talking to drive 8 in
 * 'fast' mode over the serial bus, and at the default 'balanced' level, where the drive CPU's
 * stand-in firmware speaks the bus.
 */
@RunWith(RobolectricTestRunner.class)
public class DiskJobsTest {
    /** 10 SYS2061, then INC $D020 / RTS at 2061, as a program file for $0801. */
    static final byte[] BORDER = {0x01, 0x08, 0x0B, 0x08, 0x0A, 0x00, (byte) 0x9E, '2', '0', '6', '1', 0,
            0, 0, (byte) 0xEE, 0x20, (byte) 0xD0, 0x60};

    private C64Machine c64;
    /**
     * Kept so that secondDriveSharesTheBus can give drive 9 the same disk bytes.
     */
    private byte[] image;
    private Thread thread;

    @Before
    public void start() throws Exception {
        c64 = C64MachineTest.build();
        D64Disk disk = DiskImageTest.formatted("JOBS");
        // Block 18,0 starts 357 blocks in, since tracks 1 to 17 hold 21 sectors each (17 × 21 =
        // 357); these two bytes show as "ID" in the directory header that directoryIsListed
        // checks.
        disk.data[357 * 256 + 0xA2] = 'I'; // disk ID in block 18,0 (a blank image's is 0, 0)
        disk.data[357 * 256 + 0xA3] = 'D';
        disk.writeFile("BORDER", BORDER);
        disk.writeFile("DATA", DiskImageTest.program(600));
        image = disk.data;
        c64.drives[0].insertImage(new ByteArrayInputStream(image), "x.d64");
        // Level 0 gives drive 8 the bus handler with timing off (see
        // DriveTest.emulationLevelsBuildTheirHandlers); tests call balanced() to switch to 50.
        c64.drives[0].setEmulationLevel(0);
        thread = new Thread(c64);
        thread.start();
        // Waiting for the prompt makes sure the KERNAL has booted and reads the keyboard before
        // any test types.
        waitFor("READY.", () -> screen().contains("READY."));
    }

    @After
    public void stop() throws InterruptedException {
        c64.pause(); // only a pause leaves the run loop's inner loop, so that stop ends the thread
        c64.stop();
        // Waits at most five seconds, so a thread that does not end cannot hold up the test run.
        thread.join(5000);
    }

    /** The screen as text, one trimmed line per row; reverse video is dropped. */
    private String screen() {
        StringBuilder text = new StringBuilder();
        // Screen RAM $0400-$07E7 holds 1000 codes, 25 rows of 40.
        for (int at = 0x400; at < 0x7E8; at++) {
            int code = c64.cpu.memory[at] & 0x7F;
            // Codes 0-31 are '@' to '_' shifted down by 64 (1 gives 'A'), codes 32-63 match ASCII
            // (space, digits, punctuation), and anything from 64 up becomes '~'.
            text.append((char) (code < 32 ? code + 64 : code < 64 ? code : '~'));
            // True on each row's last cell: $0427 - $03FF = 40 ends row 0.
            if ((at - 0x3FF) % 40 == 0) {
                text.append('\n');
            }
        }
        // Dropping each row's trailing spaces lets tests match runs of lines such as
        // "LOADING\nREADY." exactly.
        return text.toString().replaceAll(" +\n", "\n");
    }

    /** Types the line and waits until the screen shows the text. */
    private void type(String line, String shown) throws InterruptedException {
        c64.keyboard.typeText(line + "\n");
        waitFor(shown, () -> screen().contains(shown));
    }

    /** Pauses the machine and gives its thread time to finish the step it is in. */
    private void pause() throws InterruptedException {
        c64.pause();
        Thread.sleep(50);
    }

    private int word(int address) {
        // Low byte first, as the 6510 stores pointers: $59 then $0A give $0A59, which is $0801 +
        // 600.
        return (c64.cpu.memory[address] & 0xFF) | (c64.cpu.memory[address + 1] & 0xFF) << 8;
    }

    @Test
    public void typedLoadGetsWhatLoadProgramGetsAndRuns() throws Exception {
        c64.typeLoadCommand("DATA");
        // The three KERNAL lines must appear in this order, so the wait ends only once the load
        // has finished.
        waitFor("the load", () -> screen().contains("SEARCHING FOR DATA\nLOADING\nREADY."));
        byte[] data = DiskImageTest.program(600);
        // program(600) holds a two-byte load address and then 600 bytes; only the 600 reach
        // memory, from $0801.
        assertArrayEquals(Arrays.copyOfRange(data, 2, 602), Arrays.copyOfRange(c64.cpu.memory, 0x801, 0x801 + 600));
        // $AE is the end address the load leaves and $2D the BASIC end; both point just past the
        // last byte, $0A59.
        assertEquals("end address", 0x801 + 600, word(0xAE));
        assertEquals("BASIC end", 0x801 + 600, word(0x2D));

        pause();
        Arrays.fill(c64.cpu.memory, 0x801, 0x801 + 600, (byte) 0);
        // Only the low bytes ($59) are cleared, which is enough to see loadProgram write both
        // pointers again.
        c64.cpu.memory[0x2D] = c64.cpu.memory[0xAE] = 0;
        c64.loadProgram("DATA");
        assertArrayEquals(Arrays.copyOfRange(data, 2, 602), Arrays.copyOfRange(c64.cpu.memory, 0x801, 0x801 + 600));
        assertEquals(0x801 + 600, word(0xAE));
        assertEquals(0x801 + 600, word(0x2D));
        c64.resume();

        c64.typeLoadCommand("BORDER");
        waitFor("the load", () -> screen().contains("SEARCHING FOR BORDER\nLOADING\nREADY."));
        // Register $20 is $D020; only its low four bits count, and (border + 1) & 15 lets colour
        // 15 wrap to 0 as INC does.
        int border = c64.vic.registers[0x20] & 15;
        // RUN reaches SYS 2061: after the $0801 load address, the line and its 0,0 end link fill
        // $0801-$080C, so INC $D020 sits at $080D, which is 2061.
        c64.keyboard.typeText("RUN\n");
        waitFor("the program's border change", () -> (c64.vic.registers[0x20] & 15) == ((border + 1) & 15));
    }

    /** LOAD "$" lists the disk made in start() as a BASIC program. */
    private void directoryIsListed() throws InterruptedException {
        // "BLOCKS FREE." is the listing's last line, so the whole directory is on screen before it
        // is read.
        type("LOAD\"$\",8", "BLOCKS FREE.\nREADY.");
        String screen = screen();
        assertTrue(screen, screen.contains("0 \"JOBS            \" ID 2A\n"));
        // A block carries 254 data bytes: BORDER's 18 bytes fill 1 block, and DATA's 602 need 3,
        // since 602 / 254 is about 2.4.
        assertTrue(screen, screen.contains("1    \"BORDER\"           PRG\n3    \"DATA\""));
        // A BASIC program ends with the 0 of its end link, so the byte before the BASIC end
        // pointer must be 0.
        assertEquals("a BASIC program at $0801", 0, c64.cpu.memory[word(0x2D) - 1]);
    }

    @Test
    public void directoryIsLoadedAndListed() throws Exception {
        directoryIsListed();
    }

    @Test
    public void savedProgramIsListedAndLoadedBack() throws Exception {
        // BORDER goes into memory directly, so only the typed SAVE goes through the drive.
        pause();
        c64.loadProgram("BORDER");
        c64.resume();
        type("SAVE\"COPY\",8", "SAVING COPY\nREADY.");

        // A fresh machine reads the saved image bytes, so the check does not depend on drive 8's
        // own state.
        C64Machine other = new C64Machine(null);
        FloppyDrive drive = other.drives[0];
        drive.insertImage(new ByteArrayInputStream(c64.drives[0].currentImage.data), "saved.d64");
        // COPY follows the two files written in start().
        assertEquals(Arrays.asList("BORDER", "DATA", "COPY"), drive.listImageFiles());
        other.loadProgram("COPY");
        assertArrayEquals(Arrays.copyOfRange(BORDER, 2, BORDER.length),
                Arrays.copyOfRange(other.cpu.memory, 0x801, 0x801 + BORDER.length - 2));
    }

    @Test
    public void secondDriveSharesTheBus() throws Exception {
        pause();
        // Both drives hold the same files, so only the device number decides which one answers.
        c64.drives[1].insertImage(new ByteArrayInputStream(image), "y.d64");
        c64.drives[1].setEmulationLevel(0);
        List<Object> errors = new ArrayList<>();
        // The listener is static; the previous one is kept and put back after the commands.
        EventHandler shown = ErrorHandler.listener;
        ErrorHandler.listener = (source, message) -> errors.add(message);
        c64.resume();
        type("LOAD\"DATA\",9", "SEARCHING FOR DATA\nLOADING\nREADY.");
        byte[] data = DiskImageTest.program(600);
        assertArrayEquals(Arrays.copyOfRange(data, 2, 602), Arrays.copyOfRange(c64.cpu.memory, 0x801, 0x801 + 600));
        type("SAVE\"NEW\",9", "SAVING NEW\nREADY.");
        assertEquals(Arrays.asList("BORDER", "DATA", "NEW"), c64.drives[1].listImageFiles());
        // Drive 8 still has just its two files, so it took no part in the SAVE to device 9.
        assertEquals("drive 8 only listened", Arrays.asList("BORDER", "DATA"), c64.drives[0].listImageFiles());
        // Put back before the last check, so a failing check does not leave the collector in place
        // for later tests.
        ErrorHandler.listener = shown;
        assertEquals("drive 8 ignores secondary addresses for drive 9", List.of(), errors);
    }

    @Test
    public void dataForAChannelNeverOpenedIsDropped() throws Exception {
        // 10 SYS2061: LISTEN 8, DATA 2, CIOUT "A", UNLISTEN, INC $D020, RTS
        byte[] program = {0x0B, 0x08, 0x0A, 0x00, (byte) 0x9E, '2', '0', '6', '1', 0, 0, 0,
                (byte) 0xA9, 8, 0x20, (byte) 0xB1, (byte) 0xFF, (byte) 0xA9, 0x62, 0x20, (byte) 0x93, (byte) 0xFF,
                (byte) 0xA9, 'A', 0x20, (byte) 0xA8, (byte) 0xFF, 0x20, (byte) 0xAE, (byte) 0xFF,
                (byte) 0xEE, 0x20, (byte) 0xD0, 0x60};
        List<Object> errors = new ArrayList<>();
        pause();
        // The bytes go in from $0801 with no load address. The routine at $080D calls the KERNAL's
        // LISTEN ($FFB1), SECOND ($FF93) with $62 = $60 + channel 2, CIOUT ($FFA8) and UNLSN
        // ($FFAE); drive 8 never opened channel 2.
        System.arraycopy(program, 0, c64.cpu.memory, 0x801, program.length);
        // Only exceptions are kept, so a drive that fails on the stray byte shows up in errors.
        c64.addObserver((EventHandler) (source, event) -> {
            if (event instanceof Exception) {
                errors.add(event);
            }
        });
        c64.resume();
        int border = c64.vic.registers[0x20] & 15;
        c64.keyboard.typeText("RUN\n");
        // Reaching INC $D020 shows that the KERNAL calls returned after the byte was sent.
        waitFor("the program's border change", () -> (c64.vic.registers[0x20] & 15) == ((border + 1) & 15));
        assertEquals(List.of(), errors);
    }

    @Test
    public void missingFileOrDriveGivesAnError() throws Exception {
        // The error line must sit between SEARCHING and READY., so each command is seen to fail,
        // not just to end.
        type("LOAD\"NOPE\",8", "SEARCHING FOR NOPE\n?FILE NOT FOUND  ERROR\nREADY.");
        // Only drive 8 got an image in start(), so nothing answers as device 9.
        type("LOAD\"BORDER\",9", "SEARCHING FOR BORDER\n?DEVICE NOT PRESENT  ERROR\nREADY.");
        // 'balanced': the drive CPU's stand-in firmware finds no such file either.
        balanced();
        type("LOAD\"DATA2\",8", "SEARCHING FOR DATA2\n?FILE NOT FOUND  ERROR\nREADY.");
    }

    /** Back to the drives' default level: the drive CPU runs the stand-in firmware's bus code. */
    private void balanced() throws InterruptedException {
        pause();
        // 50 is the drives' default level; the pause keeps the handler change out of a running
        // step.
        c64.drives[0].setEmulationLevel(50);
        c64.resume();
    }

    @Test
    public void balancedDriveLoadsByPatternAndRuns() throws Exception {
        balanced();
        // DAT* matches DATA; with ,1 the file goes to its own load address, which for DATA is
        // $0801 too.
        type("LOAD\"DAT*\",8,1", "SEARCHING FOR DAT*\nLOADING\nREADY.");
        byte[] data = DiskImageTest.program(600);
        assertArrayEquals(Arrays.copyOfRange(data, 2, 602), Arrays.copyOfRange(c64.cpu.memory, 0x801, 0x801 + 600));
        assertEquals("end address", 0x801 + 600, word(0xAE));

        type("LOAD\"BORDER\",8", "SEARCHING FOR BORDER\nLOADING\nREADY.");
        int border = c64.vic.registers[0x20] & 15;
        c64.keyboard.typeText("RUN\n");
        waitFor("the program's border change", () -> (c64.vic.registers[0x20] & 15) == ((border + 1) & 15));
    }

    @Test
    public void balancedDriveSavesAFileThatLoadsBack() throws Exception {
        balanced();
        pause();
        c64.loadProgram("BORDER");
        c64.resume();
        type("SAVE\"COPY\",8", "SAVING COPY\nREADY.");
        C64Machine other = new C64Machine(null);
        other.drives[0].insertImage(new ByteArrayInputStream(c64.drives[0].currentImage.data), "saved.d64");
        assertEquals(Arrays.asList("BORDER", "DATA", "COPY"), other.drives[0].listImageFiles());

        pause();
        // Clears BORDER's 16 program bytes, so the LOAD below has to write them back.
        Arrays.fill(c64.cpu.memory, 0x801, 0x801 + 16, (byte) 0);
        c64.resume();
        type("LOAD\"COPY\",8", "SEARCHING FOR COPY\nLOADING\nREADY.");
        assertArrayEquals(Arrays.copyOfRange(BORDER, 2, BORDER.length),
                Arrays.copyOfRange(c64.cpu.memory, 0x801, 0x801 + BORDER.length - 2));
        type("LOAD\"$\",8", "BLOCKS FREE.\nREADY.");
        // COPY takes one block, as its 16 bytes fit in 254.
        assertTrue(screen(), screen().contains("1    \"COPY\"             PRG\n"));
    }

    @Test
    public void balancedDriveListsTheDirectory() throws Exception {
        balanced();
        directoryIsListed();
    }

    @Test
    public void balancedDriveListsAndRunsAProgramFile() throws Exception {
        pause();
        c64.drives[0].insertImage(new ByteArrayInputStream(BORDER), "border.prg");
        c64.resume();
        balanced();
        type("LOAD\"$\",8", "BLOCKS FREE.\nREADY.");
        // The .prg shows as a disk named ".PRG FILE" with ID 00, holding one 1-block file of that
        // name.
        assertTrue(screen(), screen().contains("0 \".PRG FILE       \" 00 2A\n1    \".PRG FILE\"        PRG\n"));
        // * loads the first file, here the only one.
        type("LOAD\"*\",8", "SEARCHING FOR *\nLOADING\nREADY.");
        int border = c64.vic.registers[0x20] & 15;
        c64.keyboard.typeText("RUN\n");
        waitFor("the program's border change", () -> (c64.vic.registers[0x20] & 15) == ((border + 1) & 15));
    }
}
