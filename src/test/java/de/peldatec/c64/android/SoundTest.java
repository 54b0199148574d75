/*
 * Drives the Lite activity under Robolectric the way a user would. It presses Play, confirms the
 * controls dialog, turns sound on, then loads and runs a short SID program. A shadow listener
 * copies every PCM buffer that any AudioTrack writes into one shared stream, and the test thread
 * reads that stream under the same lock. Counting the sawtooth's falls in the captured 16-bit
 * samples measures the pitch. After that, the stream's size must stop growing once the gate is
 * closed and once sound is switched off.
 */
package de.peldatec.c64.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import de.peldatec.c64.android.free.AndroidC64Lite;

import java.io.ByteArrayOutputStream;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAudioTrack;

/**
 * A program sets a SID voice and its tone reaches the AudioTrack; sound off or a closed gate
 * writes nothing.
 */
@RunWith(RobolectricTestRunner.class)
public class SoundTest {
    private ActivityController<AndroidC64Lite> controller;
    /**
     * The listener fills this from the audio thread and the test thread reads it, so both sides
     * lock on this object.
     */
    private final ByteArrayOutputStream written = new ByteArrayOutputStream();

    @After
    public void tearDown() {
        controller.pause().stop().destroy();
    }

    /**
     * Polls every 20 ms for up to 20 seconds and returns quietly on timeout; the length assertion
     * after the wait reports a short capture.
     */
    private void waitFor(int bytes) throws InterruptedException {
        long end = System.currentTimeMillis() + 20000;
        while (size() < bytes && System.currentTimeMillis() < end) {
            Thread.sleep(20);
        }
    }

    private int size() {
        synchronized (written) {
            return written.size();
        }
    }

    @Test
    public void aProgramsVoicePlaysWithItsPitch() throws Exception {
        // The listener is registered before the activity is set up, so no buffer written by its
        // track is missed.
        ShadowAudioTrack.addAudioDataListener((track, data, format) -> {
            synchronized (written) {
                written.write(data, 0, data.length);
            }
        });
        controller = Robolectric.buildActivity(AndroidC64Lite.class).setup();
        AndroidC64Lite activity = controller.get();
        // Clicks the title view's button tagged 1, which is the Play step of the start-path test.
        activity.titleView.findViewWithTag(1).performClick();
        StartPathTest.confirmControls();
        activity.setSoundActive(true);
        // Without the speed limiter the machine runs as fast as it can, so the wait below ends
        // early.
        activity.c64.speedLimiter.enabled = false;

        // 10 SYS2061: volume 15, 440 Hz, attack 0, sustain 15, sawtooth with the gate on.
        byte[] program = {0x0B, 0x08, 0x0A, 0x00, (byte) 0x9E, '2', '0', '6', '1', 0, 0, 0,
                (byte) 0xA9, 0x0F, (byte) 0x8D, 0x18, (byte) 0xD4,
                (byte) 0xA9, 0x45, (byte) 0x8D, 0x00, (byte) 0xD4,
                (byte) 0xA9, 0x1D, (byte) 0x8D, 0x01, (byte) 0xD4,
                (byte) 0xA9, 0x00, (byte) 0x8D, 0x05, (byte) 0xD4,
                (byte) 0xA9, (byte) 0xF0, (byte) 0x8D, 0x06, (byte) 0xD4,
                (byte) 0xA9, 0x21, (byte) 0x8D, 0x04, (byte) 0xD4, 0x60};
        Thread.sleep(500);
        // Half a second with sound on but no voice set must write no bytes, because silent buffers
        // are not written.
        assertEquals("silence is not played", 0, size());
        activity.c64.pause();
        // The copy happens while the machine is paused, so the running CPU never sees a
        // half-copied program; the machine code starts 12 bytes after $0801, at 2061.
        System.arraycopy(program, 0, activity.c64.cpu.memory, 0x801, program.length);
        activity.c64.resume();
        activity.c64.keyboard.typeText("RUN\n");
        waitFor(16000);

        byte[] pcm;
        synchronized (written) {
            pcm = written.toByteArray();
        }
        assertTrue(pcm.length >= 16000);
        // A sawtooth falls once a period: count the falls in one second of samples.
        int falls = 0;
        // Samples are signed 16-bit little endian: the low byte is masked and the shifted high
        // byte carries the sign, so bytes 0x00, 0x80 give -32768.
        int last = (short) ((pcm[0] & 0xFF) | pcm[1] << 8);
        for (int i = 2; i < 16000; i += 2) {
            int sample = (short) ((pcm[i] & 0xFF) | pcm[i + 1] << 8);
            // Only a drop of more than 1000 between neighbouring samples counts, so the small
            // steps of the rising ramp are never taken as falls.
            if (sample < last - 1000) {
                falls++;
            }
            last = sample;
        }
        // The 16000 bytes are 8000 samples. The ints widen to the double overload with delta 10,
        // so anything from 430 to 450 falls passes.
        assertEquals(440, falls, 10);

        // Gate closed: the tone fades and silent buffers are not written.
        activity.c64.cpu.write(0xD404, (byte) 0x20);
        // Writing 0x20 clears bit 0 of $D404 but keeps the sawtooth, which closes the gate. The
        // first 300 ms let the tone fade before the size is taken, and the next 300 ms must add
        // nothing.
        Thread.sleep(300);
        int afterGate = size();
        Thread.sleep(300);
        assertEquals(afterGate, size());

        // Sound off: nothing reaches a track, even with the gate open again.
        activity.setSoundActive(false);
        // 0x21 opens the gate again, so only the sound switch can be what keeps bytes from being
        // written.
        activity.c64.cpu.write(0xD404, (byte) 0x21);
        Thread.sleep(300);
        assertEquals(afterGate, size());
        assertTrue(activity.c64.sidChip.outputs.isEmpty());
    }
}
