/*
 * Robolectric tests of input routing. Each test starts the app and waits until the machine runs
 * and the controls view has its groups. It then pauses the machine so CIA1's ports can be read
 * without the C64 program writing them. Touches on the on-screen controls, trackball events and
 * hardware keys go in through the activity or the view. port decodes CIA1's read into the UP,
 * DOWN, LEFT, RIGHT and FIRE bits. Key bindings are changed through ButtonAssignmentDialog or the
 * preferences and checked the same way.
 */
package de.peldatec.c64.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.InputDevice;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.widget.TextView;

import de.peldatec.c64.android.free.AndroidC64Lite;
import de.peldatec.common.game.android.ButtonAssignmentDialog;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenuItem;

import unnamed.ControlGroup;
import unnamed.ControlsManager;
import unnamed.KeyBinding;

/**
 * Touch, trackball and keys of the started app reach the joystick port CIA1 reads, or the
 * C64 keyboard; and the rules of the joystick bindings.
 */
@RunWith(RobolectricTestRunner.class)
public class InputTest {
    /**
     * These are the joystick bits 0 to 4 as port returns them, inverted from CIA1's active-low
     * read so that 1 means pressed.
     */
    private static final int UP = 1, DOWN = 2, LEFT = 4, RIGHT = 8, FIRE = 16;
    private ActivityController<AndroidC64Lite> controller;
    private AndroidC64Lite activity;
    private C64View view;
    private ControlsManager controls;

    @After
    public void tearDown() {
        controller.pause().stop().destroy();
    }

    /** Starts the app, presses Play and pauses the C64 once its on-screen controls are set up. */
    private void start() throws Exception {
        controller = Robolectric.buildActivity(AndroidC64Lite.class).setup();
        activity = controller.get();
        activity.titleView.findViewWithTag(1).performClick();
        StartPathTest.confirmControls();
        view = activity.c64View;
        controls = view.controls;
        // Polls for up to 10 s, idling the main looper so the start's posted work runs; if time
        // runs out it goes on without failing.
        final long end = System.currentTimeMillis() + 10000;
        while ((!activity.c64.running || controls.controlsView.controlGroups.isEmpty()) && System.currentTimeMillis() < end) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // Pausing stops the CPU so it cannot write CIA1's registers, and the 50 ms lets it stop.
        activity.c64.pause();
        Thread.sleep(50);
        // both ports of CIA1 are inputs, so they read the joysticks alone
        activity.c64.cpu.write(0xDC02, (byte) 0);
        activity.c64.cpu.write(0xDC03, (byte) 0);
    }

    /** The joystick bits CIA1 reads from control port 1 ($DC01) or 2 ($DC00). */
    private int port(int n) {
        // Inverts the active-low read and keeps the low 5 bits. For example, with up and left held
        // the read is 0xFA, which gives 5, or UP | LEFT.
        return ~activity.c64.cpu.read(n == 1 ? 0xDC01 : 0xDC00) & 0x1F;
    }

    private void touch(int action, ControlGroup control) {
        // Touches the centre of the control's area, at time 0 with no meta state.
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, control.area.centerX(), control.area.centerY(), 0));
    }

    /** A key of a hardware keyboard, reaching the C64 view through its focus. */
    private void key(int action, int keyCode) {
        // Sent through the activity so the key takes the same path as a real one.
        activity.dispatchKeyEvent(new KeyEvent(action, keyCode));
    }

    @Test
    public void touchingTheControlsMovesTheJoystickOfTheSelectedPort() throws Exception {
        start();
        // As the assertions show, groups 1, 4 and 9 of the controls view are up-left, right and
        // fire.
        final ControlGroup upLeft = (ControlGroup) controls.controlsView.controlGroups.get(1),
                right = (ControlGroup) controls.controlsView.controlGroups.get(4), fire = (ControlGroup) controls.controlsView.controlGroups.get(9);

        touch(MotionEvent.ACTION_DOWN, upLeft);
        assertEquals(UP | LEFT, port(1));
        // sliding onto another control leaves the first one
        touch(MotionEvent.ACTION_MOVE, right);
        assertEquals(RIGHT, port(1));
        touch(MotionEvent.ACTION_UP, right);
        assertEquals(0, port(1));

        // Menu item 27 moves the controls to port 2 ($DC00), after which port 1 stays quiet.
        shadowOf(activity).clickMenuItem(27);
        touch(MotionEvent.ACTION_DOWN, fire);
        assertEquals(FIRE, port(2));
        assertEquals(0, port(1));
        touch(MotionEvent.ACTION_UP, fire);
        assertEquals(0, port(2));
    }

    @Test
    public void aTrackballMoveMovesTheJoystickAndItsClickFires() throws Exception {
        start();
        // A trackball move of -3 in x leans left.
        final MotionEvent move = MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, -3, 0, 0);
        move.setSource(InputDevice.SOURCE_TRACKBALL);
        view.dispatchTrackballEvent(move);
        assertEquals(LEFT, port(1));

        final MotionEvent click = MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0);
        click.setSource(InputDevice.SOURCE_TRACKBALL);
        // The trackball press fires while the left lean is still held.
        view.dispatchTrackballEvent(click);
        assertEquals(LEFT | FIRE, port(1));
    }

    @Test
    public void anUnboundKeyPressesItsC64Key() throws Exception {
        start();
        // select the keyboard column of A (1) on port A, read its row (2) on port B
        activity.c64.cpu.write(0xDC02, (byte) 0xFF);
        activity.c64.cpu.write(0xDC00, (byte) ~(1 << 1));
        key(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_A);
        // While A is held, row bit 2 on $DC01 reads low; after release it reads 1 again.
        assertEquals(0, activity.c64.cpu.read(0xDC01) & (1 << 2));
        key(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_A);
        assertEquals(1 << 2, activity.c64.cpu.read(0xDC01) & (1 << 2));
    }

    @Test
    public void anAssignedKeyFiresAndAKeyInUseIsRefused() throws Exception {
        start();
        // Menu item 6 opens the button assignment dialog, which asks for one key per binding in
        // turn.
        activity.onOptionsItemSelected(new RoboMenuItem(6));
        final Intent request = shadowOf(activity).getNextStartedActivityForResult().intent;
        final ActivityController<ButtonAssignmentDialog> dialogController = Robolectric.buildActivity(ButtonAssignmentDialog.class, request).setup();
        final ButtonAssignmentDialog dialog = dialogController.get();
        final TextView buttonText = dialog.findViewById(R.id.buttonText), errorText = dialog.findViewById(R.id.errorText);

        // Each accepted key moves the prompt on to the next binding: MENU takes the one before
        // Left, and Z takes Left.
        dialog.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MENU));
        assertEquals("Left", buttonText.getText().toString());
        dialog.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_Z));
        assertEquals("Up left", buttonText.getText().toString());
        // A second Z is refused: the prompt stays on Up left and the error shows.
        dialog.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_Z));
        assertEquals("Up left", buttonText.getText().toString());
        assertEquals("This key is already in use.", errorText.getText().toString());
        // Seven skips pass over the bindings up to the last one, which SPACE takes, finishing the
        // dialog.
        for (int i = 0; i < 7; i++) {
            dialog.findViewById(R.id.skip).performClick();
        }
        dialog.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_SPACE));
        assertTrue(dialog.isFinishing());
        shadowOf(activity).receiveResult(request, shadowOf(dialog).getResultCode(), shadowOf(dialog).getResultIntent());
        dialogController.pause().stop().destroy();

        // The result stores the key code under Key_Fire in the app's preferences.
        assertEquals(KeyEvent.KEYCODE_SPACE, activity.getAppPrefs().getInt("Key_Fire", -1));
        key(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_SPACE);
        key(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_Z);
        // Z, bound to Left, and SPACE, now Fire, act together on port 1.
        assertEquals(FIRE | LEFT, port(1));
        // the key no longer types a space
        assertEquals(0, activity.c64.keyboard.rowMaskA[7]);
    }

    @Test
    public void aDirectionOfTwoHeldBindingsStaysUntilBothAreReleased() throws Exception {
        start();
        // bindings.get(1) is the up-left binding, held together with the up axis.
        final KeyBinding upLeft = controls.bindings.get(1);
        upLeft.press();
        controls.upAxis.press();
        controls.upAxis.release();
        // Releasing the up axis keeps UP, since upLeft still holds it.
        assertEquals(UP | LEFT, port(1));
        upLeft.release();
        assertEquals(0, port(1));
    }

    @Test
    public void aTimedPressEndsByItselfButAPressAfterItHolds() throws Exception {
        start();
        activity.c64.resume();
        // Two 20 ms presses and then a plain press of left. After 500 ms both timers have ended,
        // yet left, held without a time, must remain and right must be gone.
        controls.rightAxis.pressFor(20);
        controls.leftAxis.pressFor(20);
        controls.leftAxis.press();
        Thread.sleep(500);
        // pressed uses the same bit values as port.
        assertEquals(LEFT, activity.c64.joystickPorts[0].pressed);
    }

    @Test
    public void assignedKeysTakeTheirKeyFromThePadWhoseOtherKeysStay() throws Exception {
        start();
        // DPAD_UP is assigned to fire, and applyKeyMappings makes the change take effect without
        // the dialog.
        activity.getAppPrefs().putInt("Key_Fire", KeyEvent.KEYCODE_DPAD_UP);
        activity.applyKeyMappings();
        key(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_UP);
        key(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_DOWN);
        // DPAD_UP now fires instead of moving up, while DPAD_DOWN still moves down.
        assertEquals(FIRE | DOWN, port(1));
    }
}
