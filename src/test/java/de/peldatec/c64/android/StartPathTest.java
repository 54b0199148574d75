/*
 * Checks the Lite activity's start path. Before Play there is only the title view and no machine.
 * After Play and the controls dialog, the machine exists, is the same object the C64 view draws,
 * and runs in its own thread. The lifecycle controller's pause and resume must then set the
 * machine's paused flag, report PAUSED and RESUMED to an observer, and stop and restart the CPU
 * cycle count. confirmControls is also used by SoundTest, which takes the same path.
 */
package de.peldatec.c64.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.os.Looper;

import androidx.appcompat.app.AlertDialog;

import de.peldatec.c64.android.free.AndroidC64Lite;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import unnamed.RunState;

/**
 * The app starts on the title screen, Play shows the C64 view and runs the machine, and the
 * activity's pause and resume pause and resume the machine.
 */
@RunWith(RobolectricTestRunner.class)
public class StartPathTest {
    private ActivityController<AndroidC64Lite> controller;

    @After
    public void tearDown() {
        // The controller is null when setup threw before assignment, so teardown skips it.
        if (controller != null) {
            controller.pause().stop().destroy();
        }
    }

    /** The first Play of a version explains the controls: OK goes on to the machine. */
    static void confirmControls() {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idling the main looper runs the work posted by the OK click, so the machine exists when
        // this method returns.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void playShowsTheMachineWhichFollowsPauseAndResume() throws Exception {
        controller = Robolectric.buildActivity(AndroidC64Lite.class).setup();
        final AndroidC64Lite activity = controller.get();

        assertNotNull(activity.titleView);
        assertTrue(activity.titleView.isShown());
        // No machine is built until Play is pressed.
        assertNull(activity.c64);

        activity.titleView.findViewWithTag(1).performClick();
        confirmControls();

        assertNotNull(activity.c64);
        assertNotNull(activity.c64View);
        assertSame(activity.c64, activity.c64View.emulator);
        assertTrue(activity.c64View.isShown());
        final long end = System.currentTimeMillis() + 5000;
        // The machine starts in another thread, so its running flag is polled for up to 5 seconds.
        while (!activity.c64.running && System.currentTimeMillis() < end) {
            Thread.sleep(10);
        }
        assertTrue(activity.isRunning());
        assertFalse(activity.isGamePaused());

        // A one-element array lets the lambda keep the last run-state event it saw.
        final RunState[] last = new RunState[1];
        activity.c64.addObserver((unnamed.EventHandler) (source, event) -> {
            if (event instanceof RunState) {
                last[0] = (RunState) event;
            }
        });
        controller.pause();
        assertTrue(activity.c64.paused);
        // The pause reaches the observer synchronously, before controller.pause returns.
        assertEquals(RunState.PAUSED, last[0]);
        // The 50 ms give the machine thread time to halt before the cycle count is read; 100 ms
        // later the count must be unchanged.
        Thread.sleep(50);
        final long pausedAt = activity.c64.cpu.cycles;
        Thread.sleep(100);
        assertEquals(pausedAt, activity.c64.cpu.cycles);

        controller.resume();
        assertFalse(activity.c64.paused);
        assertEquals(RunState.RESUMED, last[0]);
        final long resumeEnd = System.currentTimeMillis() + 5000;
        // After resume the count must move past the paused value within 5 seconds.
        while (activity.c64.cpu.cycles == pausedAt && System.currentTimeMillis() < resumeEnd) {
            Thread.sleep(10);
        }
        assertTrue(activity.c64.cpu.cycles > pausedAt);
    }
}
