/*
 * Builds the machine the way the app does and runs it in its own thread, then checks what a user
 * would see. That covers READY. in screen RAM, a drawn frame, typed text, a program that changes
 * the border colour, and a snapshot that restores the machine exactly. Any test that reads or
 * writes machine state directly pauses it first and sleeps briefly so the machine thread has
 * halted. Every test ends with stop and a join that must end the thread.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import de.peldatec.c64.android.free.AndroidC64Lite;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.util.Arrays;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The C64 as the app builds it, running the stand-in firmware in its own thread.
 */
@RunWith(RobolectricTestRunner.class)
public class C64MachineTest {
    private C64Machine c64;
    private Thread thread;

    /** The C64 as the app builds it, not started yet. */
    static C64Machine build() {
        // The activity only supplies the context; this machine is separate from any machine the
        // activity builds itself.
        AndroidC64Lite activity = Robolectric.buildActivity(AndroidC64Lite.class).setup().get();
        C64Machine c64 = new C64Machine(new ResourceContext(activity));
        // What C64View.setEmulator does: a frame buffer of 400 x 280 pixels.
        c64.vic.lineBuffer = new int[112000];
        c64.vic.setFrameSkip(1);
        // Without the limiter the machine runs flat out, so the waits below end sooner.
        c64.speedLimiter.enabled = false;
        return c64;
    }

    @Before
    public void start() {
        c64 = build();
        thread = new Thread(c64);
        thread.start();
    }

    @After
    public void stop() throws InterruptedException {
        c64.stop();
        thread.join(5000);
        // stop must make the machine's run loop return within 5 seconds.
        assertFalse("a stopped machine ends its thread", thread.isAlive());
    }

    public static void waitFor(String what, BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 20000;
        // Fails the test with the name of the awaited thing once 20 seconds pass, rather than
        // returning quietly.
        while (!condition.getAsBoolean()) {
            assertTrue("timed out waiting for " + what, System.currentTimeMillis() < end);
            Thread.sleep(20);
        }
    }

    /** Whether screen RAM holds the screen codes of the text, upper case letters only. */
    public static boolean screenShows(C64Machine c64, String text) {
        byte[] ram = c64.cpu.memory;
        outer:
        for (int at = 0x400; at < 0x7E8 - text.length(); at++) {
            for (int i = 0; i < text.length(); i++) {
                char ch = text.charAt(i);
                // Letters become screen codes 1 to 26 and other characters stay as they are, so
                // "READY." is compared as 18, 5, 1, 4, 25, 46.
                int code = ch >= 'A' && ch <= 'Z' ? ch - 'A' + 1 : ch;
                if (ram[at + i] != code) {
                    continue outer;
                }
            }
            return true;
        }
        return false;
    }

    @Test
    public void bootsTypesRunsAndRestoresItsState() throws Exception {
        waitFor("READY.", () -> screenShows(c64, "READY."));
        // The first text line of the frame (the picture starts at column 40, line 40) shows the
        // text colour on the background.
        int[] frame = c64.vic.lineBuffer;
        // The range runs from row 40, column 40 to row 48, column 360, which are the eight pixel
        // rows of the first text line.
        waitFor("a drawn frame", () -> Arrays.stream(frame, 400 * 40 + 40, 400 * 48 + 360)
                .anyMatch(p -> p == Vic.PALETTE_COLORS[14]));

        c64.keyboard.typeText("HELLO");
        waitFor("typed text", () -> screenShows(c64, "HELLO"));

        // 10 SYS2061, then INC $D020 / RTS at 2061
        byte[] program = {0x0B, 0x08, 0x0A, 0x00, (byte) 0x9E, '2', '0', '6', '1', 0, 0, 0,
                (byte) 0xEE, 0x20, (byte) 0xD0, 0x60};
        c64.pause();
        System.arraycopy(program, 0, c64.cpu.memory, 0x801, program.length);
        c64.resume();
        // Only the low four bits hold the border colour, and (border + 1) & 15 wraps colour 15 to
        // 0.
        int border = c64.vic.registers[0x20] & 15;
        c64.keyboard.typeText("\nRUN\n");
        waitFor("the program's border change", () -> (c64.vic.registers[0x20] & 15) == ((border + 1) & 15));
        // Pixel row 10 lies above the picture, which starts at row 40, so it shows the border.
        waitFor("border pixels", () -> frame[400 * 10] == Vic.PALETTE_COLORS[(border + 1) & 15]);

        // Snapshot: save, change the machine, restore.
        c64.pause();
        Thread.sleep(50);
        ByteArrayOutputStream saved = new ByteArrayOutputStream();
        c64.writeState(new DataOutputStream(saved));
        // The hash and the screen bytes are taken while paused; after CHANGED is typed, readState
        // must bring both back.
        int hash = c64.stateHash();
        byte[] screen = Arrays.copyOfRange(c64.cpu.memory, 0x400, 0x800);
        c64.resume();
        c64.keyboard.typeText("CHANGED");
        waitFor("changed screen", () -> screenShows(c64, "CHANGED"));
        c64.pause();
        Thread.sleep(50);
        c64.readState(new DataInputStream(new ByteArrayInputStream(saved.toByteArray())));
        assertEquals(hash, c64.stateHash());
        assertTrue(Arrays.equals(screen, Arrays.copyOfRange(c64.cpu.memory, 0x400, 0x800)));
    }

    /** Sets CIA 1's time of day (BCD, bit 7 of the hours PM), lets it tick once, returns the hours. */
    private int hoursAfterTick(int hours) {
        Cia cia = c64.ciaChips[0];
        // Hours are written first and tenths last, each in BCD, so 0x59 is 59.
        cia.writeRegister(0xb, hours);
        cia.writeRegister(0xa, 0x59);
        cia.writeRegister(0x9, 0x59);
        cia.writeRegister(0x8, 9);
        // Advancing by nextTodTick runs the chip up to its next time-of-day tick.
        cia.advance(cia.nextTodTick);
        return cia.readRegister(0xb);
    }

    @Test
    public void timeOfDayWrapsAfterElevenAndTogglesPm() throws Exception {
        c64.pause();
        Thread.sleep(50);
        // 9:59:59.9 ticks to 10 AM, BCD 0x10. At 11 the hours go to 0 and the PM bit flips, so
        // 0x11 gives 0x80 and 0x91 gives 0x00.
        assertEquals("9:59:59.9 AM", 0x10, hoursAfterTick(0x09));
        assertEquals("11:59:59.9 AM", 0x80, hoursAfterTick(0x11));
        assertEquals("11:59:59.9 PM", 0x00, hoursAfterTick(0x91));
    }
}
