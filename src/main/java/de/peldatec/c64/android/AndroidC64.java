/*
 * Runs the emulated C64 inside the common emulator activity. createGame builds one C64Machine, and
 * createGameView wraps it in a C64View and starts its thread; each does this only once. The
 * options menu opens the C64 dialogs through launchers, whose index is the ActivityResultHandler
 * kind, except the load dialog, which goes through emulatorLauncher to handleResult. Dialog
 * results lead into openImage, attachImage, openSnapshot and saveSnapshot. The fields imageTarget
 * and imagePath carry the chosen drive and the last attached image between these calls. Almost
 * every method returns early or does nothing while c64 is still null.
 */
package de.peldatec.c64.android;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.appcompat.app.ActionBar;

import de.peldatec.common.emulation.android.EmulatorActivity;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

import unnamed.ActionRunnable;
import unnamed.ActivityResultHandler;
import unnamed.ResourceContext;
import unnamed.BackPressCallback;
import unnamed.C64Machine;
import unnamed.AppFiles;
import unnamed.DialogUtils;
import unnamed.DiskException;
import unnamed.ErrorHandler;
import unnamed.FileBrowser;
import unnamed.FileMetadataCache;
import unnamed.DriveImageLoader;
import unnamed.SnapshotManager;

/**
 * The Android C64 emulator: shows the emulated C64 in a C64View and runs it in a thread of its own.
 */
public class AndroidC64 extends EmulatorActivity {

    /**
     * Names of the joystick controls that can be assigned to keys (prefs "Key_" + name, strings "btn_" + name):
     * the eight directions and fire, in the order of C64View's on-screen control groups
     */
    public static final String[] BUTTON_NAMES = {"Left", "Up_Left", "Up", "Up_Right", "Right", "Down_Left", "Down", "Down_Right", "Fire"};
    /**
     * String tables that are read only for their class initialisation; their content is not known
     */
    public static final String[] NAMES = {}, STRING_TABLE = {};
    /**
     * The disks of the file dialog's virtual folder /builtin, read from the assets builtin/
     */
    public static final String[] BUILTIN_FILES = {"disk01.d64", "disk02.d64", "disk03.d64", "disk04.d64", "disk05.d64", "disk06.d64",
            "disk07.d64", "disk08.d64", "disk09.d64", "disk10.d64", "disk11.d64"};

    /**
     * the emulated C64
     */
    public C64Machine c64;
    /**
     * the view showing the C64 screen
     */
    public C64View c64View;
    /**
     * index of the drive that gets the next attached image
     */
    public int imageTarget = 0;
    /**
     * path of the image attached last; snapshots are named after it
     */
    public String imagePath;
    /**
     * launchers for the C64 dialogs, by the kinds of ActivityResultHandler: 0 type text, 1 special keys,
     * 2 and 3 attach image, 4 snapshot, 5 select drive, 6 settings
     */
    public final ActivityResultLauncher[] launchers = new ActivityResultLauncher[7];
    /**
     * the texts typed through the type text dialog, which it lists above its presets
     */
    public final ArrayList<String> typedTexts = new ArrayList<>();

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // One launcher per kind: index i gets an ActivityResultHandler of kind i, so launchers[6]
        // reaches kind 6, the same handler loadSettings runs directly. AndroidX requires
        // registerForActivityResult to be called before the activity is started, which is why this
        // loop sits in onCreate.
        for (int i = 0; i < this.launchers.length; i++) {
            this.launchers[i] = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), new ActivityResultHandler(this, (byte) i));
        }
        // back leaves full-screen mode before it leaves the C64 screen
        getOnBackPressedDispatcher().addCallback(this, new BackPressCallback(this, (byte) 0));
        // the emulator's error messages are shown to the user
        ErrorHandler.listener = (source, message) -> DialogUtils.showAlertOnUiThread(this, getString(R.string.title_error), String.valueOf(message));
        // a start-up, not a re-creation after a configuration change
        if (savedInstanceState == null) {
            // showStartupAd ends in runDeferred and continueEmulation, so this only calls
            // resumeGame, which does nothing while c64 is null.
            showStartupAd();
        }
    }

    @Override
    public void onRestart() {
        super.onRestart();
        // After a restart, showResumeAd resumes the machine by the same route, through runDeferred
        // and resumeGame.
        showResumeAd();
    }

    /**
     * The controls help once per version, the welcome, new-in-version, rate and recommend dialogs
     * all need the version code that version tracking reads.
     */
    @Override
    public boolean isVersionTrackingEnabled() {
        return true;
    }

    @Override
    public void onDestroy() {
        // The c64View is the registered sensor listener, so it is unregistered before the activity
        // goes; this does nothing if the view was never created.
        setOrientationSensorActive(false);
        if (this.c64 != null) {
            this.c64.halt();
        }
        super.onDestroy();
    }

    /**
     * The lite version is the activity in the ".free" package.
     */
    public boolean isLiteVersion() {
        // getClass gives the runtime class, so a subclass declared in a package ending in ".free"
        // counts as lite, while this class in de.peldatec.c64.android does not.
        return getClass().getPackage().getName().endsWith(".free");
    }

    @Override
    public void loadSettings() {
        // apply the stored settings as the settings dialog's result does (ActivityResultHandler kind 6)
        new ActivityResultHandler(this, (byte) 6).onActivityResult(new ActivityResult(RESULT_OK, null));
    }

    @Override
    public int getLayoutId() {
        return R.layout.c64;
    }

    @Override
    public int getHiddenViewId() {
        return View.NO_ID;
    }

    @Override
    public int getContainerId() {
        return R.id.container;
    }

    @Override
    public int getBackgroundColor() {
        return Color.BLACK;
    }

    @Override
    public int getTitleImageId() {
        return R.drawable.title;
    }

    @Override
    public Runnable createGame() {
        // The machine is created once and kept, so repeated calls return the same object that the
        // emulation thread runs.
        if (this.c64 == null) {
            this.c64 = new C64Machine(new ResourceContext(this));
        }
        return this.c64;
    }

    @Override
    public View createGameView() {
        // The view and the emulation thread are created only on the first call; later calls return
        // the same view without starting a second thread.
        if (this.c64View == null) {
            this.c64View = new C64View(this);
            this.c64View.setEmulator(this.c64);
            // the emulation starts with a high priority which ActionRunnable kind 1 lowers after 20 s
            final Thread thread = new Thread(this.c64, "C64");
            thread.setPriority(Thread.MAX_PRIORITY);
            thread.start();
            // ActionRunnable kind 1 runs on a thread of its own and is handed the emulation
            // thread, so it can lower that thread's priority later.
            new Thread(new ActionRunnable(thread, (byte) 1)).start();
        }
        return this.c64View;
    }

    @Override
    public void applyKeyMappings() {
        if (this.c64View != null) {
            // Key mappings can only be applied once the view and its controls exist; before
            // createGameView this does nothing.
            this.c64View.controls.applyKeyMappings();
        }
    }

    @Override
    public void showSettings() {
        // the lite version's dialog leaves out the options of the full version
        this.launchers[6].launch(new Intent(this, PreferencesDialog.class).putExtra(PreferencesDialog.class.getPackage().getName() + ".isLiteVersion", isLiteVersion()));
    }

    @Override
    public void pauseGame() {
        if (this.c64 != null) {
            this.c64.pause();
        }
    }

    @Override
    public void resumeGame() {
        if (this.c64 != null) {
            this.c64.resume();
        }
    }

    @Override
    public boolean isRunning() {
        // Without a machine the activity counts as neither running nor paused.
        return this.c64 != null && this.c64.running;
    }

    @Override
    public boolean isGamePaused() {
        return this.c64 != null && this.c64.paused;
    }

    /**
     * Go on after a dialog has returned.
     */
    public void continueEmulation() {
        // This resumes whether or not the machine was paused before the dialog opened;
        // saveSnapshot restores the earlier pause state on its own.
        resumeGame();
    }

    @Override
    public boolean onCreateOptionsMenu(final Menu menu) {
        // The base menu is built first, so the C64 items, with orders 10 to 17, follow its items.
        final boolean result = super.onCreateOptionsMenu(menu);

        // the C64 dialogs: type text 20, special keys 21, select drive 22, load file 23, attach
        // image 24, save snapshot 25, restore snapshot 26
        if (menu.findItem(20) == null) {
            // The check on item 20 keeps the items from being added a second time when this method
            // runs again for the same menu.
            menu.add(Menu.NONE, 20, 10, R.string.menu_typeText);
            menu.add(Menu.NONE, 21, 11, R.string.menu_specialKeys);
            menu.add(Menu.NONE, 22, 12, R.string.menu_selectDrive);
            menu.add(Menu.NONE, 23, 13, R.string.menu_loadFile);
            menu.add(Menu.NONE, 24, 14, R.string.menu_attachImage);
            menu.add(Menu.NONE, 25, 15, R.string.menu_saveSnapshot);
            menu.add(Menu.NONE, 26, 16, R.string.menu_restoreSnapshot);
            // the port the joystick controls drive (C64Machine.setJoystickId)
            menu.add(Menu.NONE, 27, 17, R.string.menu_switchJoystick);
        }

        return result;
    }

    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {
        // Ids 20 to 27 are the items added in onCreateOptionsMenu; any other id goes to the base
        // activity.
        switch (item.getItemId()) {
            case 20:
                // The type text dialog gets typedTexts under the key "<package>.oldTexts", built
                // from TypeTextDialog's package.
                this.launchers[0].launch(new Intent(this, TypeTextDialog.class).putStringArrayListExtra(TypeTextDialog.class.getPackage().getName() + ".oldTexts", this.typedTexts));
                return true;
            case 21:
                this.launchers[1].launch(new Intent(this, SpecialKeysDialog.class));
                return true;
            case 22:
                // Kind 5 receives the index of the drive picked in SelectDriveDialog, 0 to 3.
                this.launchers[5].launch(new Intent(this, SelectDriveDialog.class));
                return true;
            case 23:
                // the files on the disk in the selected drive
                final ArrayList files = this.c64 == null ? new ArrayList() : this.c64.drives[this.c64.deviceNumber].listImageFiles();

                // This result goes through emulatorLauncher to handleResult, not through
                // launchers. Without a machine the dialog gets an empty file list.
                this.emulatorLauncher.launch(new Intent(this, LoadFileDialog.class).putExtra(LoadFileDialog.filesKey, files));
                return true;
            case 24:
                // the image goes into the selected drive
                this.imageTarget = this.c64 == null ? 0 : this.c64.deviceNumber;
                // imageTarget is set before launching because the result arrives later; the drive
                // selected now is the one the image goes into.
                this.launchers[2].launch(new Intent(this, AttachImageDialog.class));
                return true;
            case 25:
                // The snapshot is written at once, with no dialog.
                saveSnapshot();
                return true;
            case 26:
                // the file dialog shows the snapshots next to their images
                this.launchers[4].launch(new Intent(this, AttachImageDialog.class)
                        .putStringArrayListExtra(FileBrowser.class.getPackage().getName() + ".snapshots", new SnapshotManager(this, getAppPrefs()).listSnapshots()));
                return true;
            case 27:
                if (this.c64 != null) {
                    // Flips between ports 0 and 1: 0 gives 1, and 1 gives 0.
                    this.c64.setJoystickId(1 - this.c64.joystickId);
                }
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    /**
     * Load the file chosen in the LoadFileDialog from the selected drive: fast straight into memory
     * or by a typed LOAD command, then type RUN if asked to.
     */
    @Override
    public void handleResult(final Intent data) {
        // A null file means nothing was chosen; the machine is then only resumed.
        final String file = data.getStringExtra(LoadFileDialog.selectedFileKey);

        if (this.c64 != null && file != null) {
            boolean loaded = true;

            // With loadTypeKey set, loadProgram loads straight into memory, and a DiskException
            // shows a warning and suppresses RUN. Otherwise a LOAD command is typed, and no
            // failure is noticed here.
            if (data.getBooleanExtra(LoadFileDialog.loadTypeKey, false)) {
                try {
                    this.c64.loadProgram(file);
                } catch (final DiskException e) {
                    loaded = false;
                    DialogUtils.showAlertOnUiThread(this, getResourceString(this, "title_warning"), e.getMessage());
                }
            } else {
                this.c64.typeLoadCommand(file);
            }
            if (loaded && data.getBooleanExtra(LoadFileDialog.runAfterLoadingKey, false)) {
                this.c64.keyboard.typeText("RUN\n");
            }
        }
        // Runs in every case, including no file chosen, no machine, or a failed load.
        continueEmulation();
    }

    /**
     * Attach the image chosen in the file dialog to a drive.
     */
    public void openImage(final Intent data, final int drive) {
        // The path comes from CURRENT_FILE_EXTRA, the key FileManagerFileListView.openEntry fills.
        final String path = data.getStringExtra(FileBrowser.CURRENT_FILE_EXTRA);

        if (this.c64 == null || path == null) {
            return;
        }
        // A missing action counts as 1. Only deleteActionCode deletes; any other value attaches
        // the image.
        if (data.getIntExtra(AttachImageDialog.ACTION_EXTRA, 1) == AttachImageDialog.deleteActionCode) {
            new File(path).delete();
            // a dialog opened next lists the folder anew
            FileMetadataCache.clearAll();
        } else {
            attachImage(path, drive);
        }
    }

    /**
     * Put an image file, zipped or not, or one of the builtin disks into a drive.
     */
    public void attachImage(final String path, final int drive) {
        final File file = new File(path);
        // Builtin paths name assets by file name alone. For example, "/builtin/disk03.d64" opens
        // the asset "builtin/disk03.d64".
        final boolean builtin = path.startsWith("/builtin/");

        // try-with-resources closes the stream after the drive has read it, on success and on
        // failure alike.
        try (InputStream input = builtin ? getAssets().open("builtin/" + file.getName()) : new FileInputStream(file)) {
            if (builtin) {
                this.c64.drives[drive].insertImage(input, file.getName());
            } else {
                // a plain stream: with mark support, loadStream sniffs the header for archives
                DriveImageLoader.loadStream(this.c64, drive, file.getName(), input);
            }
            // imagePath changes only after the image went in without an exception, so saveSnapshot
            // names snapshots after the last image that was actually attached.
            this.imagePath = path;
        } catch (final IOException | RuntimeException e) {
            // RuntimeException is caught too, so an exception thrown while reading or inserting
            // the image becomes a report instead of leaving the method.
            ErrorHandler.report("Could not attach the image " + file.getName() + ": " + e);
        }
    }

    /**
     * Restore the snapshot chosen in the file dialog, with the image it was taken with; an image
     * chosen there is attached.
     */
    public void openSnapshot(final Intent data) {
        final String path = data.getStringExtra(FileBrowser.CURRENT_FILE_EXTRA);

        if (this.c64 == null || path == null) {
            return;
        }
        final SnapshotManager snapshots = new SnapshotManager(this, getAppPrefs());

        // A chosen file that is not in the snapshot list is treated as an image, and goes to
        // openImage with imageTarget, deletion included.
        if (!snapshots.listSnapshots().contains(new File(path).getName())) {
            openImage(data, this.imageTarget);
        } else if (data.getIntExtra(AttachImageDialog.ACTION_EXTRA, 1) == AttachImageDialog.deleteActionCode) {
            // Deleting goes through SnapshotManager, which owns the list of snapshot names.
            snapshots.deleteSnapshot(path);
        } else {
            // a snapshot is named after its image: "<image>.<number>"
            final String image = path.substring(0, path.lastIndexOf('.'));

            // Dropping the last dot part gives the image name: "/sdcard/game.d64.2" gives
            // "/sdcard/game.d64". If the image is neither builtin nor an existing file, the state
            // is read with whatever disk is currently inserted.
            if (image.startsWith("/builtin/") || new File(image).isFile()) {
                attachImage(image, this.imageTarget);
            }
            // The machine is paused before readState changes it, and nothing in this method
            // resumes it.
            pauseGame();
            try (DataInputStream in = new DataInputStream(new BufferedInputStream(new FileInputStream(new AppFiles(this).getSnapshotFile(path))))) {
                this.c64.readState(in);
            } catch (final IOException | RuntimeException e) {
                // getMessage can be null, and toString is reported in that case.
                ErrorHandler.report(e.getMessage() == null ? e.toString() : e.getMessage());
            }
        }
    }

    /**
     * Save the machine to a new snapshot named after the image attached last.
     */
    public void saveSnapshot() {
        if (this.c64 == null) {
            return;
        }
        final SnapshotManager snapshots = new SnapshotManager(this, getAppPrefs());
        final ArrayList names = snapshots.listSnapshots();
        // Without an attached image, snapshots are named after "default.d64".
        final String image = this.imagePath == null ? "default.d64" : new File(this.imagePath).getName();
        int number = 1;

        // Finds the first free number. With "game.d64.1" and "game.d64.2" already listed, number
        // becomes 3 and the name is "game.d64.3".
        while (names.contains(image + "." + number)) {
            number++;
        }
        final String name = image + "." + number;
        // The earlier pause state is remembered so that a machine the user had paused stays paused
        // after saving.
        final boolean paused = isGamePaused();

        pauseGame();
        try (DataOutputStream out = new DataOutputStream(new BufferedOutputStream(new FileOutputStream(new AppFiles(this).getSnapshotFile(name))))) {
            this.c64.writeState(out);
            // The name is added to the list only after writeState has returned without an
            // exception.
            names.add(name);
            snapshots.saveSnapshotList(names);
        } catch (final IOException e) {
            ErrorHandler.report(e.getMessage());
        }
        if (!paused) {
            resumeGame();
        }
    }

    /**
     * Switch the sound output on or off.
     */
    public void setSoundActive(final boolean active) {
        if (this.c64 == null) {
            return;
        }
        // the SID plays 8000 Hz mono 16-bit samples into every track of its outputs
        final ArrayList outputs = this.c64.sidChip.outputs;
        // Only one track is created; activating again while a track exists adds nothing.
        if (active && outputs.isEmpty()) {
            // The buffer is at least 4096 bytes, or the platform minimum if that is larger.
            final int size = AudioTrack.getMinBufferSize(8000, AudioFormat.CHANNEL_OUT_MONO, AudioFormat.ENCODING_PCM_16BIT);
            final AudioTrack track = new AudioTrack(AudioManager.STREAM_MUSIC, 8000, AudioFormat.CHANNEL_OUT_MONO, AudioFormat.ENCODING_PCM_16BIT, Math.max(size, 4096), AudioTrack.MODE_STREAM);
            track.play();
            outputs.add(track);
        } else if (!active) {
            // Every track is released to free its audio resources, and the list is emptied
            // afterwards, so a later activation creates a new track.
            for (final Object track : outputs.toArray()) {
                ((AudioTrack) track).release();
            }
            outputs.clear();
        }
    }

    /**
     * Use the orientation sensor as joystick, or stop using it.
     */
    public void setOrientationSensorActive(final boolean active) {
        // c64View is the sensor listener, so nothing happens before the view exists.
        final SensorManager sensorManager = (SensorManager) getSystemService(Context.SENSOR_SERVICE);
        if (sensorManager == null || this.c64View == null) {
            return;
        }
        if (active) {
            sensorManager.registerListener(this.c64View, sensorManager.getDefaultSensor(Sensor.TYPE_ORIENTATION), SensorManager.SENSOR_DELAY_GAME);
        } else {
            sensorManager.unregisterListener(this.c64View);
        }
    }

    /**
     * Called after the settings have been applied: full screen mode follows its setting.
     */
    public void onSettingsChanged() {
        final ActionBar actionBar = getSupportActionBar();
        // full screen hides the action bar, see C64View.toggleFullScreen
        if (actionBar != null && getAppPrefs().preferences.getBoolean("FullScreenMode", !actionBar.isShowing()) == actionBar.isShowing()) {
            // Toggles only when the setting and the bar disagree. For example, FullScreenMode true
            // while the bar is showing toggles. A missing setting defaults to the current state,
            // so nothing changes.
            this.c64View.toggleFullScreen();
        }
    }

    /**
     * Remove the app's notifications, e.g. before an ad dialog.
     */
    public void dismissNotifications() {
        final NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        if (notificationManager != null) {
            // cancelAll removes every notification this app has posted.
            notificationManager.cancelAll();
        }
    }

    /**
     * Show an ad at start-up; without ads the start-up goes on at once.
     */
    public void showStartupAd() {
        runDeferred();
    }

    /**
     * Show an ad when the app resumes; without ads the app goes on at once.
     */
    public void showResumeAd() {
        runDeferred();
    }

    /**
     * Called once the ads SDK has started.
     */
    public void onAdsInitialized() {
    }

    /**
     * Go on with what waited for the ad dialog.
     */
    public void runDeferred() {
        continueEmulation();
    }
}
