/*
 * Robolectric tests that start the Lite app, press its Play button and wait for READY., then drive
 * each dialog from end to end. The open helper picks a menu item and builds the dialog activity
 * from the intent the app started. The test then clicks in the dialog, and close feeds the
 * dialog's result code and intent back to the app's activity. Outcomes are checked on the running
 * machine through screen text, memory at $0801, the border colour register and drive or keyboard
 * state. PROGRAM is the shared payload: running it increments the border, which is how the tests
 * see that it ran.
 */
package de.peldatec.c64.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static unnamed.C64MachineTest.screenShows;
import static unnamed.C64MachineTest.waitFor;

import android.app.Activity;
import android.content.Intent;
import android.view.Menu;
import android.widget.EditText;
import android.widget.ListView;

import de.peldatec.c64.android.free.AndroidC64Lite;
import de.peldatec.common.android.ui.ListActivityExt;

import java.io.ByteArrayInputStream;
import java.util.Arrays;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowToast;

import unnamed.C64Machine;
import unnamed.D64Disk;

/**
 * The C64 dialogs from the started app: menu item, dialog activity, its result applied to the
 * running machine.
 */
@RunWith(RobolectricTestRunner.class)
public class DialogsTest {
    /** 10 SYS2061, then INC $D020 / RTS at 2061, loaded at $0801. */
    private static final byte[] PROGRAM = {0x01, 0x08, 0x0B, 0x08, 0x0A, 0x00, (byte) 0x9E, '2', '0', '6', '1', 0, 0, 0,
            (byte) 0xEE, 0x20, (byte) 0xD0, 0x60};

    /**
     * These fields are set afresh by start before every test and torn down by stop after it.
     */
    private ActivityController<AndroidC64Lite> controller;
    private AndroidC64Lite activity;
    private C64Machine c64;

    @Before
    public void start() throws Exception {
        controller = Robolectric.buildActivity(AndroidC64Lite.class).setup();
        activity = controller.get();
        // The title view's child tagged 1 is clicked and StartPathTest.confirmControls runs before
        // the machine is taken from the activity.
        activity.titleView.findViewWithTag(1).performClick();
        StartPathTest.confirmControls();
        c64 = activity.c64;
        // Every test starts from the BASIC prompt, so typed text and loads begin at a known
        // cursor.
        waitFor("READY.", () -> screenShows(c64, "READY."));
    }

    @After
    public void stop() {
        controller.pause().stop().destroy();
    }

    /** Whether the program stands at $0801. */
    private boolean loaded() {
        // Skips PROGRAM's first two bytes, which are the load address $0801, and compares the rest
        // with as many bytes from $0801 on; the 18 bytes of PROGRAM give 16 compared.
        return Arrays.equals(Arrays.copyOfRange(PROGRAM, 2, PROGRAM.length),
                Arrays.copyOfRange(c64.cpu.memory, 0x801, 0x801 + PROGRAM.length - 2));
    }

    private int border() {
        // VIC register $20 is the border colour and only its low 4 bits count, so the program's
        // INC reads back as (old + 1) & 15; for example, 15 wraps to 0.
        return c64.vic.registers[0x20] & 15;
    }

    /**
     * Attaches a D64 holding the program under the given name to the drive, at its default level.
     */
    private void attach(int drive, String name) throws Exception {
        final D64Disk disk = new D64Disk();
        // 174848 bytes is the size of a standard 35-track D64 (683 sectors of 256 bytes). It is
        // mounted blank before formatDisk and writeFile work on it.
        disk.mountImage(new byte[174848]);
        disk.formatDisk("DISK");
        disk.writeFile(name, PROGRAM);
        // The machine is paused and given 50 ms to stop before the drive's image changes under it,
        // then it is resumed.
        c64.pause();
        Thread.sleep(50);
        // The drive index selects an entry of c64.drives; index 0 serves device 8 and index 1
        // serves device 9, as selectedDriveServesTheNextLoad shows.
        c64.drives[drive].insertImage(new ByteArrayInputStream(disk.data), "disk.d64");
        c64.resume();
    }

    /** Chooses the menu item and builds the dialog activity from the intent the app started. */
    private <T extends Activity> T open(int item, Class<T> dialogClass) {
        final Menu menu = new RoboMenu(activity);
        // onCreateOptionsMenu fills the RoboMenu so that findItem can find the app's menu item id,
        // such as 20 or 23.
        activity.onCreateOptionsMenu(menu);
        activity.onOptionsItemSelected(menu.findItem(item));
        // peek leaves the started request queued, so close can take the same request again with
        // getNext when it hands the result back.
        final Intent intent = shadowOf(activity).peekNextStartedActivityForResult().intent;
        // Fails at once if the menu item started an activity other than the expected dialog.
        assertEquals(dialogClass.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(dialogClass, intent).setup().get();
    }

    /** Clicks the list entry with the text. */
    private static void click(ListActivityExt dialog, String entry) {
        final ListView list = dialog.getListView();
        for (int i = 0; i < list.getCount(); i++) {
            if (entry.equals(list.getItemAtPosition(i))) {
                // performItemClick needs a row view, so the adapter builds a fresh one for
                // position i; i is passed as both the position and the id.
                list.performItemClick(list.getAdapter().getView(i, null, list), i, i);
                return;
            }
        }
        // Reached only when no list item's text equals the entry.
        throw new AssertionError(entry + " not in the list");
    }

    /** Hands the finished dialog's result back to the app. */
    private void close(Activity dialog) {
        // A dialog that has not called finish has no result yet, so this check comes before
        // anything is handed back.
        assertTrue(dialog.isFinishing());
        // Takes the request that open only peeked, so the result is matched to that same request.
        shadowOf(activity).receiveResult(shadowOf(activity).getNextStartedActivityForResult().intent,
                shadowOf(dialog).getResultCode(), shadowOf(dialog).getResultIntent());
    }

    @Test
    public void typedTextIsTypedAndEnterRunsIt() throws Exception {
        // The program is copied into memory while the machine is paused, so the RUN typed later
        // has something to run.
        c64.pause();
        System.arraycopy(PROGRAM, 2, c64.cpu.memory, 0x801, PROGRAM.length - 2);
        c64.resume();
        final int border = border();

        // a preset fills the box, OK types it without ENTER
        final TypeTextDialog typeText = open(20, TypeTextDialog.class);
        click(typeText, "RUN");
        assertEquals("RUN", ((EditText) typeText.findViewById(R.id.typedtext)).getText().toString());
        typeText.findViewById(R.id.ok).performClick();
        close(typeText);
        waitFor("typed RUN", () -> screenShows(c64, "RUN"));
        // An unchanged border proves that OK typed RUN without ENTER, so the program has not run
        // yet.
        assertEquals(border, border());

        // OK + Enter with an empty box types ENTER on that line
        final TypeTextDialog enter = open(20, TypeTextDialog.class);
        // With the box empty, OK + Enter only presses ENTER on the line holding RUN; the border
        // then rising by one, mod 16, shows the program ran.
        enter.findViewById(R.id.okEnter).performClick();
        close(enter);
        waitFor("the program's border change", () -> border() == ((border + 1) & 15));
    }

    @Test
    public void typedTextsAreListedAbovePresetsNextTime() {
        // The second text ends in a newline and must come back listed with it, unchanged.
        for (final String text : new String[]{"PRINT 1", "PRINT 2\n"}) {
            final TypeTextDialog typeText = open(20, TypeTextDialog.class);
            ((EditText) typeText.findViewById(R.id.typedtext)).setText(text);
            typeText.findViewById(R.id.ok).performClick();
            close(typeText);
        }
        final ListView list = open(20, TypeTextDialog.class).getListView();
        // The typed texts come first, in the order they were typed, followed by the presets, of
        // which LOAD "$",8 is the first.
        assertEquals(Arrays.asList("PRINT 1", "PRINT 2\n", "LOAD \"$\",8"),
                Arrays.asList(list.getItemAtPosition(0), list.getItemAtPosition(1), list.getItemAtPosition(2)));
    }

    @Test
    public void theDriveLedIsLitWhileTheDriveLoads() throws Exception {
        // The LED state is polled, so each waitFor needs the previous state to change before it
        // can pass.
        attach(0, "PROG");
        // the mount lights the LED, then the drive idles
        waitFor("the LED lit by the mount", () -> activity.c64View.driveLedOn);
        waitFor("the drive idle after the mount", () -> !activity.c64View.driveLedOn);
        // A LOAD from device 8 goes through the emulated drive, which lights the LED for the
        // transfer.
        c64.keyboard.typeText("LOAD\"PROG\",8\n");
        waitFor("the LED lit", () -> activity.c64View.driveLedOn);
        waitFor("the LED unlit", () -> !activity.c64View.driveLedOn);
        // Once the LED goes out, the program bytes must be at $0801.
        assertTrue(loaded());
    }

    @Test
    public void theLedImageHasItsFullSizeAfterASmallerView() {
        // a view with the shorter side 200 loads the 8x4 LED at half size, one of 400 at its own
        activity.c64View.layout(0, 0, 800, 200);
        activity.c64View.layout(0, 0, 800, 400);
        // After the view grows, the LED bitmap must be reloaded at its full width of 8 rather than
        // kept at the 4 of the smaller layout.
        assertEquals(8, activity.c64View.ledOffBitmap.getWidth());
    }

    @Test
    public void specialKeyIsPressedOnceOnTheKeyboard() throws Exception {
        // the cursor stands below READY.
        waitFor("cursor below the top line", () -> c64.cpu.memory[0xD6] != 0);

        final SpecialKeysDialog keys = open(21, SpecialKeysDialog.class);
        click(keys, "HOME");
        close(keys);
        // Memory $D6 holds the cursor's row and $D3 its column, and both are 0 at home.
        waitFor("cursor at home", () -> c64.cpu.memory[0xD6] == 0 && c64.cpu.memory[0xD3] == 0);
        // and the key is let go again
        waitFor("keyboard released", () -> c64.keyboard.pendingKeys.isEmpty()
                && Arrays.stream(c64.keyboard.rowMaskA).allMatch(mask -> mask == 0));
    }

    @Test
    public void selectedDriveServesTheNextLoad() throws Exception {
        // Each drive gets a disk with a different file name, so the listing shows which drive
        // answered.
        attach(0, "EIGHT");
        attach(1, "NINE");

        final SelectDriveDialog drives = open(22, SelectDriveDialog.class);
        // The label is formatted for drive 2 at device 9, and choosing it must set deviceNumber to
        // index 1.
        click(drives, activity.getString(R.string.label_drive, 2, 9));
        close(drives);
        assertEquals(1, c64.deviceNumber);
        assertEquals(activity.getString(R.string.msg_driveChanged, 2), ShadowToast.getTextOfLatestToast());

        final LoadFileDialog load = open(23, LoadFileDialog.class);
        // The load dialog lists only the selected drive's files.
        assertEquals(Arrays.asList("NINE"), load.fileNames);
        // The load type is chosen before the file is clicked.
        load.findViewById(R.id.normalLoad).performClick();
        click(load, "NINE");
        close(load);
        // A normal load types the LOAD command with device 9 and secondary address 1 onto the
        // screen.
        waitFor("the load from drive 9", () -> screenShows(c64, "LOAD \"NINE\",9,1") && loaded());
    }

    /** Loads PROG from drive 8 in the LoadFileDialog with the load type and run after loading. */
    private void loadAndRun(int loadType) throws Exception {
        attach(0, "PROG");
        // The border is read before the load, so the run shows as a step of one, mod 16.
        final int border = border();

        final LoadFileDialog load = open(23, LoadFileDialog.class);
        // loadType is the id of the load type's option, R.id.fastLoad or R.id.normalLoad; it and
        // run after loading are both set before the file is clicked.
        load.findViewById(loadType).performClick();
        load.findViewById(R.id.runAfterLoad).performClick();
        click(load, "PROG");
        close(load);
        waitFor("the program's border change", () -> border() == ((border + 1) & 15));
        assertTrue(loaded());
    }

    @Test
    public void fastLoadPutsTheFileInMemoryAndRunsIt() throws Exception {
        loadAndRun(R.id.fastLoad);
        // A fast load puts the file straight into memory, so no LOAD command appears on the
        // screen.
        assertFalse(screenShows(c64, "LOAD"));
    }

    @Test
    public void normalLoadTypesLoadWhichBringsTheFileAndRunsIt() throws Exception {
        loadAndRun(R.id.normalLoad);
        // A normal load leaves its typed command, with device 8 and secondary address 1, on the
        // screen.
        assertTrue(screenShows(c64, "LOAD \"PROG\",8,1"));
    }
}
