/*
 * Robolectric tests of the file dialog the app opens for attaching images (menu item 24) and for
 * snapshots (menu item 26). start registers external storage as a volume and fills a c64 folder in
 * it with good, bad and zipped images before the app starts, so the dialog's first scan finds
 * them. Each test opens the dialog through the menu and waits with idleUntil until the scan lists
 * an entry. It then clicks or long-presses that entry, and handBack returns the dialog's result to
 * the app. Finally the test checks the app's drive, machine, files or error dialog.
 */
package de.peldatec.c64.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static unnamed.C64MachineTest.screenShows;

import android.app.Dialog;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.os.Process;
import android.os.storage.StorageManager;
import android.widget.ListView;
import android.widget.TextView;

import de.peldatec.c64.android.free.AndroidC64Lite;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.StorageVolumeBuilder;

import unnamed.D64Disk;
import unnamed.AppFiles;
import unnamed.FileEntry;
import unnamed.SnapshotManager;

/**
 * Attach image and snapshots from the started app: menu item, file dialog, result through the
 * launcher.
 */
@RunWith(RobolectricTestRunner.class)
public class FileDialogTest {
    private ActivityController<AndroidC64Lite> controller;
    private AndroidC64Lite activity;
    private File folder;

    @Before
    public void start() throws IOException {
        // the storage volume the dialog scans holds the test folder
        final File storage = Environment.getExternalStorageDirectory();
        // Registers the external storage directory as a mounted volume so the dialog's scan covers
        // it; this happens before the app is built.
        shadowOf(activityService()).addStorageVolume(new StorageVolumeBuilder("test", storage, "test", Process.myUserHandle(), Environment.MEDIA_MOUNTED).build());
        folder = new File(storage, "c64");
        folder.mkdirs();
        // disk builds a D64 named GAME that holds a single file, HELLO.
        write("game.d64", disk("GAME", "HELLO"));
        final byte[] program = {0x01, 0x08, 0x60};
        write("prog.prg", program);
        // A .p00 file here is a 26-byte header followed by the program. The header's first 16
        // bytes are copied from the string and the other 10 stay zero.
        final byte[] p00 = new byte[26 + program.length];
        System.arraycopy("C64File\0TAPEPROG".getBytes("US-ASCII"), 0, p00, 0, 16);
        System.arraycopy(program, 0, p00, 26, program.length);
        write("prog.p00", p00);
        // tape.t64 holds only a header text, which is enough for it to be listed by its extension.
        write("tape.t64", "C64 tape image file".getBytes("US-ASCII"));
        write("zipped.d64.zip", zip("inner.d64", disk("ZIPPED", "INSIDE")));
        // A zip whose entry is no image and a plain text file are both kept out of the listing, as
        // listsTheImagesInOrderAndAttachesOne checks.
        write("notes.d64.zip", zip("notes.txt", new byte[10]));
        write("notes.txt", new byte[10]);
        // bad.p00 is 40 zero bytes: it is listed by its extension but fails to load, as
        // anUnreadableImageGivesTheError shows.
        write("bad.p00", new byte[40]);

        // The app is built only after all the files exist, so its first scan sees them.
        controller = Robolectric.buildActivity(AndroidC64Lite.class).setup();
        activity = controller.get();
        activity.titleView.findViewWithTag(1).performClick();
        StartPathTest.confirmControls();
    }

    private StorageManager activityService() {
        // Returns the application's StorageManager, whose shadow takes the test volume.
        return org.robolectric.RuntimeEnvironment.getApplication().getSystemService(StorageManager.class);
    }

    @After
    public void stop() {
        controller.pause().stop().destroy();
    }

    static byte[] disk(String name, String file) {
        final D64Disk disk = new D64Disk();
        // A blank 174848-byte image is mounted and formatted with the name. It then gets one
        // 3-byte file: load address $0801 followed by a single RTS.
        disk.mountImage(new byte[174848]);
        disk.formatDisk(name);
        disk.writeFile(file, new byte[]{0x01, 0x08, 0x60});
        return disk.data;
    }

    static byte[] zip(String name, byte[] content) throws IOException {
        final java.io.ByteArrayOutputStream bytes = new java.io.ByteArrayOutputStream();
        // Closing the stream at the end of the try writes the zip's central directory, so bytes is
        // read only after that.
        try (ZipOutputStream out = new ZipOutputStream(bytes)) {
            out.putNextEntry(new ZipEntry(name));
            out.write(content);
        }
        return bytes.toByteArray();
    }

    private void write(String name, byte[] content) throws IOException {
        // Files go into folder, which start creates first.
        try (FileOutputStream out = new FileOutputStream(new File(folder, name))) {
            out.write(content);
        }
    }

    static void idleUntil(String what, BooleanSupplier condition) throws InterruptedException {
        // Polls for up to 20 s. Each round fails if time is up, and otherwise runs the main
        // looper's pending tasks and sleeps 10 ms, so that work posted back to the UI thread gets
        // done.
        final long end = System.currentTimeMillis() + 20000;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out waiting for " + what, System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
    }

    /** Opens the file dialog from the menu item and waits until it lists the entry. */
    private ActivityController<AttachImageDialog> openDialog(int item, String entry) throws InterruptedException {
        // clickMenuItem runs the app's menu handler, which starts the dialog for a result; peek
        // leaves that request queued for handBack.
        shadowOf(activity).clickMenuItem(item);
        final Intent started = shadowOf(activity).peekNextStartedActivityForResult().intent;
        final ActivityController<AttachImageDialog> dialog = Robolectric.buildActivity(AttachImageDialog.class, started).setup();
        // The list fills in after setup, so the dialog is ready only once the wanted path appears.
        idleUntil(entry, () -> paths(dialog.get()).contains(entry));
        return dialog;
    }

    static List<String> paths(AttachImageDialog dialog) {
        final List<String> paths = new ArrayList<>();
        // Each entry is a FileEntry, and its path is what the tests compare.
        for (Object entry : dialog.fileBrowser.getFileListEntries()) {
            paths.add(((FileEntry) entry).getPath());
        }
        return paths;
    }

    /** Hands the dialog's result back through the launcher that started it. */
    private void handBack(ActivityController<AttachImageDialog> dialog) {
        final ShadowActivity shadow = shadowOf(dialog.get());
        assertTrue(dialog.get().isFinishing());
        // Returns the result against the request openDialog only peeked, then idles the looper so
        // the app acts on it.
        shadowOf(activity).receiveResult(shadowOf(activity).getNextStartedActivityForResult().intent, shadow.getResultCode(), shadow.getResultIntent());
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void click(ActivityController<AttachImageDialog> dialog, String path) {
        final int position = paths(dialog.get()).indexOf(path);
        // The click passes no row view, only the entry's index as both position and id.
        dialog.get().getListView().performItemClick(null, position, position);
    }

    @Test
    public void listsTheImagesInOrderAndAttachesOne() throws Exception {
        final ActivityController<AttachImageDialog> dialog = openDialog(24, folder + "/zipped.d64.zip");
        final List<String> listed = new ArrayList<>();
        for (String path : paths(dialog.get())) {
            // Only paths under the test folder are kept, cut down to the part after the folder
            // path. The folder's own heading becomes the empty string and comes first.
            if (path.startsWith(folder.getPath())) {
                listed.add(path.substring(folder.getPath().length()));
            }
        }
        // The files are in name order. notes.txt and notes.d64.zip are missing because neither
        // holds an image, while bad.p00 is listed even though its content is bad.
        assertEquals(List.of("", "/bad.p00", "/game.d64", "/prog.p00", "/prog.prg", "/tape.t64", "/zipped.d64.zip"), listed);
        // the side list shows the directory; pulling the list down finds a new file, drops a removed one
        assertTrue(dialog.get().fileBrowser.directoryListAdapter.items.contains(folder.getPath()));
        write("new.prg", new byte[]{0x01, 0x08});
        assertTrue(new File(folder, "tape.t64").delete());
        // onRefresh starts a new scan, so the change is awaited with idleUntil rather than checked
        // at once.
        dialog.get().fileManagerView.onRefresh();
        idleUntil("the new file listed, the removed one not", () -> paths(dialog.get()).contains(folder + "/new.prg") && !paths(dialog.get()).contains(folder + "/tape.t64"));

        click(dialog, folder + "/zipped.d64.zip");
        handBack(dialog);
        // The image goes to the drive at the current device number, and it lists the one file
        // inside the zipped disk.
        assertEquals(List.of("INSIDE"), activity.c64.drives[activity.c64.deviceNumber].listImageFiles());
    }

    @Test
    public void aRefreshDropsARemovedFileWithoutUpsettingTheShownLists() throws Exception {
        // A built-in disk appearing in the list marks that the first scan has filled it.
        final ActivityController<AttachImageDialog> dialog = openDialog(24, "/builtin/disk11.d64");
        final unnamed.FileBrowser browser = dialog.get().fileBrowser;
        assertTrue(new File(folder, "tape.t64").delete());
        // Taking the browser's lock waits out any scan that still holds it.
        synchronized (browser) {
            // the dialog's first scan has ended
        }
        // the pulled-down list's scan, as refresh runs it, goes past the side list's clearing and
        // waits at the file list's entries until this thread lets them go
        final Thread scan = new Thread(() -> browser.scan(browser.rootPaths));
        // Holding the file list adapter's lock makes the new scan block there. Its BLOCKED state
        // shows it got that far while the lists still show the old entries.
        synchronized (browser.fileListAdapter) {
            scan.start();
            idleUntil("the scan at the file list", () -> scan.getState() == Thread.State.BLOCKED);
        }
        // Leaving the lock lets the scan finish, and join waits until it has.
        scan.join();
        // Both lists are laid out again with their height grown by one pixel, so each gets a new
        // size.
        for (final ListView list : new ListView[]{dialog.get().fileManagerView.fileListView, dialog.get().fileManagerView.directoryListView}) {
            // a new frame lays the list out anew, as a layout pass before the main thread goes on
            list.layout(0, 0, list.getWidth(), list.getHeight() + 1);
        }
        // The removed file must drop out once the scan's result is applied on the main thread.
        idleUntil("the removed file not listed", () -> !paths(dialog.get()).contains(folder + "/tape.t64"));
    }

    /** Long-presses the entry and picks the item of its context menu. */
    private void longPress(ActivityController<AttachImageDialog> dialog, String path, String item) {
        final ListView list = dialog.get().getListView();
        final int position = paths(dialog.get()).indexOf(path);
        // setSelection scrolls the entry into view, and the idle lets the list lay out so a row
        // view exists for it. The child index is the position minus the first visible position.
        list.setSelection(position);
        shadowOf(Looper.getMainLooper()).idle();
        list.getChildAt(position - list.getFirstVisiblePosition()).performLongClick();
        // The long click shows the context menu as the latest dialog, an AlertDialog whose list
        // holds the items.
        final android.app.AlertDialog menu = (android.app.AlertDialog) ShadowDialog.getLatestDialog();
        final ListView items = menu.getListView();
        for (int i = 0; i < items.getCount(); i++) {
            if (item.equals(String.valueOf(items.getItemAtPosition(i)))) {
                items.performItemClick(null, i, i);
                return;
            }
        }
        throw new AssertionError("no menu item " + item);
    }

    @Test
    public void deletesAFile() throws Exception {
        final ActivityController<AttachImageDialog> dialog = openDialog(24, folder + "/game.d64");
        longPress(dialog, folder + "/game.d64", "Delete");
        handBack(dialog);
        // The file is gone from the disk, not only from the list.
        assertFalse(new File(folder, "game.d64").exists());
        // nor does the dialog list it when it opens again
        assertFalse(paths(openDialog(24, folder + "/prog.prg").get()).contains(folder + "/game.d64"));
    }

    @Test
    public void listsTheImagesAtTheTopOfARootAndOfATappedFolder() throws Exception {
        final File top = new File(Environment.getExternalStorageDirectory(), "top.prg");
        assertTrue(top.createNewFile());
        // A file at the volume's top level shows that the storage root is scanned.
        final ActivityController<AttachImageDialog> dialog = openDialog(24, top.getPath());
        // the folder's heading scans it as the root: its images, not the volume's
        click(dialog, folder.getPath());
        // After the folder is tapped, the top-level file leaves the list but the built-in disks
        // stay.
        idleUntil("the folder's scan", () -> !paths(dialog.get()).contains(top.getPath()) && paths(dialog.get()).contains("/builtin/disk11.d64"));
        assertTrue(paths(dialog.get()).contains(folder + "/game.d64"));
    }

    @Test
    public void listsAZippedImageWithAnUpperCaseName() throws Exception {
        write("UPPER.D64.ZIP", zip("UPPER.D64", disk("UPPER", "INSIDE")));
        // Waiting for the entry in openDialog is the whole check.
        openDialog(24, folder + "/UPPER.D64.ZIP");
    }

    @Test
    public void listsAndAttachesTheBuiltinDisks() throws Exception {
        final ActivityController<AttachImageDialog> dialog = openDialog(24, "/builtin/disk11.d64");
        final List<String> builtin = new ArrayList<>();
        for (String path : paths(dialog.get())) {
            if (path.startsWith("/builtin/")) {
                // 9 is the length of "/builtin/", so only the file name is kept.
                builtin.add(path.substring(9));
            }
        }
        // The built-in disks are listed in the order of AndroidC64.BUILTIN_FILES.
        assertEquals(List.of(AndroidC64.BUILTIN_FILES), builtin);

        click(dialog, "/builtin/disk05.d64");
        handBack(dialog);
        // The chosen built-in image is attached at the current device, as its disk name shows.
        assertEquals("DISK 05", activity.c64.drives[activity.c64.deviceNumber].currentImage.diskName);
    }

    @Test
    public void anUnreadableImageGivesTheError() throws Exception {
        final ActivityController<AttachImageDialog> dialog = openDialog(24, folder + "/bad.p00");
        click(dialog, folder + "/bad.p00");
        handBack(dialog);
        // The app shows the load error as its latest dialog after handBack.
        final Dialog alert = ShadowDialog.getLatestDialog();
        assertTrue(alert.isShowing());
        assertTrue(shows(alert.getWindow().getDecorView(), "Not a valid .p00 file!"));
    }

    @Test
    public void anUnreadableDiskLeavesTheDriveEmpty() throws Exception {
        // 1000 zero bytes are far short of a 174848-byte D64, so the attach fails.
        write("bad.d64", new byte[1000]);
        final ActivityController<AttachImageDialog> dialog = openDialog(24, folder + "/bad.d64");
        click(dialog, folder + "/bad.d64");
        handBack(dialog);
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        // Load file lists no files, and the machine runs on
        shadowOf(activity).clickMenuItem(23);
        final Intent load = shadowOf(activity).peekNextStartedActivityForResult().intent;
        // The drive holds no image, so the load dialog has no file names.
        assertEquals(List.of(), Robolectric.buildActivity(LoadFileDialog.class, load).setup().get().fileNames);
        final long cycles = activity.c64.cpu.cycles;
        // The machine must still run a million cycles after the failed attach.
        idleUntil("the machine running", () -> activity.c64.cpu.cycles > cycles + 1_000_000);
    }

    static boolean shows(android.view.View view, String text) {
        // Searches the view tree depth first for a TextView showing exactly the text.
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
            return true;
        }
        if (view instanceof android.view.ViewGroup) {
            final android.view.ViewGroup group = (android.view.ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                if (shows(group.getChildAt(i), text)) {
                    return true;
                }
            }
        }
        return false;
    }

    // ---------------------------------------------------------------- snapshots

    private void typeAndWait(String text) throws InterruptedException {
        activity.c64.keyboard.typeText(text);
        // Waits until the typed text is on the screen.
        idleUntil(text, () -> screenShows(activity.c64, text));
    }

    /** Saves a snapshot from the menu; the machine shows HELLO and runs a program at $C000. */
    private String saveSnapshot() throws InterruptedException {
        idleUntil("READY.", () -> screenShows(activity.c64, "READY."));
        typeAndWait("HELLO");
        // Menu item 25 saves the snapshot, which must then be the only one listed, under the name
        // default.d64.1.
        shadowOf(activity).clickMenuItem(25);
        final String name = "default.d64.1";
        assertEquals(List.of(name), new SnapshotManager(activity, activity.getAppPrefs()).listSnapshots());
        // listed where the storage root is scanned
        return "/" + name;
    }

    /** Opens the snapshot dialog from the menu while the app is paused below it. */
    private ActivityController<AttachImageDialog> openSnapshots(String entry) throws InterruptedException {
        final ActivityController<AttachImageDialog> dialog = openDialog(26, entry);
        // The app controller is paused while the dialog covers it, and restoresTheSavedMachine
        // resumes it later.
        controller.pause();
        return dialog;
    }

    /** Puts a program at $C000, as a load would. */
    private void poke(int value) {
        // Fills $C000 to $C0FF with one byte value, so memory at the save differs from memory
        // later.
        java.util.Arrays.fill(activity.c64.cpu.memory, 0xC000, 0xC100, (byte) value);
    }

    @Test
    public void restoresTheSavedMachine() throws Exception {
        poke(0xEA);
        final String snapshot = saveSnapshot();
        // Memory and the cycle count at the save are kept to compare after the restore.
        final byte[] saved = activity.c64.cpu.memory.clone();
        final long savedAt = activity.c64.cpu.cycles;
        typeAndWait("CHANGED");
        poke(0x60);
        // Waits 3 million cycles so that the restored machine's clock lies well behind the running
        // one's.
        idleUntil("3 s later", () -> activity.c64.cpu.cycles > savedAt + 3_000_000);
        final ActivityController<AttachImageDialog> dialog = openSnapshots(snapshot);
        click(dialog, snapshot);
        handBack(dialog);
        // The screen text from the save is back, and the text typed after it is gone.
        assertTrue(screenShows(activity.c64, "HELLO"));
        assertFalse(screenShows(activity.c64, "CHANGED"));
        // RAM above the screen as saved (the kernal's variables below it go on changing)
        assertTrue(java.util.Arrays.equals(saved, 0x800, 0xD000, activity.c64.cpu.memory, 0x800, 0xD000));
        // the machine goes on from there at once, not only when its clock is back where it was
        final long restoredAt = activity.c64.cpu.cycles;
        // AGAIN is typed before the app resumes and must show within a million cycles.
        activity.c64.keyboard.typeText("AGAIN");
        controller.resume();
        idleUntil("1 s later", () -> activity.c64.cpu.cycles > restoredAt + 1_000_000);
        assertTrue(screenShows(activity.c64, "AGAIN"));
    }

    @Test
    public void deletesASnapshot() throws Exception {
        final String snapshot = saveSnapshot();
        final ActivityController<AttachImageDialog> dialog = openSnapshots(snapshot);
        longPress(dialog, snapshot, "Delete");
        handBack(dialog);
        assertEquals(List.of(), new SnapshotManager(activity, activity.getAppPrefs()).listSnapshots());
        assertFalse(new AppFiles(activity).getSnapshotFile(snapshot).exists());
    }

    @Test
    public void aDamagedSnapshotGivesTheError() throws Exception {
        final String snapshot = saveSnapshot();
        // the end marker is gone
        try (java.io.RandomAccessFile file = new java.io.RandomAccessFile(new AppFiles(activity).getSnapshotFile(snapshot), "rw")) {
            // Zeroes the file's last 8 bytes in place, leaving its length unchanged.
            file.seek(file.length() - 8);
            file.write(new byte[8]);
        }
        final ActivityController<AttachImageDialog> dialog = openSnapshots(snapshot);
        click(dialog, snapshot);
        handBack(dialog);
        // The app is resumed before the error dialog is checked.
        controller.resume();
        assertTrue(shows(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "Snapshot is damaged"));
        // The machine still takes typing after the failed restore.
        typeAndWait("AGAIN");
    }
}
