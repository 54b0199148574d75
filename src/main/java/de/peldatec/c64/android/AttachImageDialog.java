/*
 * A file-picking activity in which the user chooses an image by tapping it or through a context
 * menu offering load and, where allowed, delete. onCreate wires one FileBrowser into the file
 * manager view's file and directory lists and sends each list handler a message with what set to
 * 0. It then gathers candidate storage roots from storage volumes or the external storage
 * directory, from /storage, from three environment variables and from the mount command, and hands
 * them to refresh. The context menu handlers use the browser's entry list by adapter position, and
 * a selection returns the file name plus an action code as the result and closes the activity.
 */
package de.peldatec.c64.android;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Message;
import android.os.storage.StorageManager;
import android.util.Log;
import android.view.ContextMenu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import de.peldatec.common.android.io.FileManager.FileDialog;
import de.peldatec.common.android.io.FileManager.FileManagerView;
import de.peldatec.common.android.io.FileManager.FileManagerView.FileManagerFileListView;

import java.io.File;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.stream.Collectors;

import unnamed.AppFiles;
import unnamed.Failures;
import unnamed.FileBrowser;
import unnamed.FileBrowserItemClickListener;
import unnamed.FileEntry;
import unnamed.MountedVolumeFilter;
import unnamed.VolumeToPathMapper;

public class AttachImageDialog extends FileDialog {

    /**
     * identifier for the "Load" action
     */
    protected final static int LOAD_ID = 100;
    /**
     * identifier for the "Delete" action
     */
    protected final static int DELETE_ID = 101;
    /**
     * determines the action code passed back for the "Load" action
     */
    public final static boolean loadOnSelect = true;
    /** code for the delete action */
    public final static byte deleteActionCode = 2;
    /**
     * Key to use in extras for passing an action
     */
    public final static String ACTION_EXTRA = AttachImageDialog.class.getName() + ".action";

    /**
     * Returns false, leaving the item to default handling, when there is no browser or no adapter
     * menu info. Otherwise it looks up the entry at the long-pressed position and returns its name
     * with an action code. Any item ID other than DELETE_ID falls through to the load case.
     */
    @Override
    public final boolean onContextItemSelected(MenuItem item) {
        boolean result = false;

        if (this.fileBrowser != null) {
            final AdapterView.AdapterContextMenuInfo menuInfo = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();

            if (menuInfo != null) {
                final String fileName = ((FileEntry) this.fileBrowser.getFileListEntries().get(menuInfo.position)).getFileName();
                final Intent intent = new Intent().putExtra(FileBrowser.CURRENT_FILE_EXTRA, fileName);
                int action;

                switch (item.getItemId()) {
                    case DELETE_ID:
                        action = deleteActionCode;
                        break;
                    case LOAD_ID:
                    default:
                        // With loadOnSelect fixed to true this always yields 1, so callers see 1
                        // for load and 2 for delete.
                        action = loadOnSelect ? 1 : 0;
                        break;
                }
                // The action is stored as an int extra even though deleteActionCode is a byte, so
                // a reader must fetch it as an int.
                this.setResult(RESULT_OK, intent.putExtra(ACTION_EXTRA, action));
                finish();
                result = true;
            }
        }
        return result;
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // If the view is still null after the superclass onCreate, the rest of setup is skipped
        // and no list is wired or filled.
        if (this.fileManagerView == null) {
            Failures.notInitialized("File manager view was not initialized");
            return;
        }

        final FileBrowser fileBrowser = new FileBrowser(this, this.fileManagerView);

        // The field is set before the view wiring because the context menu handlers read entries
        // through it.
        this.fileBrowser = fileBrowser;

        // initialize the file manager view, after initialization of the file browser
        final FileManagerView view = this.fileManagerView;

        view.fileBrowser = fileBrowser;

        final FileManagerFileListView fileListView = view.fileListView;

        fileListView.fileBrowser = fileBrowser;
        fileListView.setAdapter(fileBrowser.fileListAdapter);
        // The file list listener is built with the list view and code 0, the directory listener
        // below with the whole view and code 1.
        fileListView.setOnItemClickListener(new FileBrowserItemClickListener(fileListView, fileBrowser, (byte) 0));

        final ListView directoryListView = view.directoryListView;

        directoryListView.setAdapter(view.fileBrowser.directoryListAdapter);
        directoryListView.setOnItemClickListener(new FileBrowserItemClickListener(view, fileBrowser, (byte) 1));

        setListAdapter(this.fileBrowser.fileListAdapter);
        // The activity's list view shares the file list adapter, so a context menu position
        // indexes getFileListEntries directly.
        registerForContextMenu(getListView());

        final Message fileListMessage = new Message();

        fileListMessage.what = 0;
        fileBrowser.fileListHandler.sendMessage(fileListMessage);

        final Message directoryListMessage = new Message();

        directoryListMessage.what = 0;
        fileBrowser.directoryListHandler.sendMessage(directoryListMessage);

        // Insertion order sets the search order, and each contains check keeps duplicates out, so
        // a variable repeating an earlier path is added once.
        List<String> defaultDirectories = new ArrayList<>(2);

        // we also add the external storage card and (older) environment variables as default directories to search for images
        if (Build.VERSION.SDK_INT >= 30) { // SDK 30 is Android 11
            // Each volume is mapped to a File, kept only if the filter accepts it as mounted, then
            // mapped to its path string.
            defaultDirectories.addAll(((StorageManager) fileBrowser.dialog.getSystemService(Context.STORAGE_SERVICE))
                    .getStorageVolumes()
                    .stream()
                    .map(new VolumeToPathMapper<File>((byte) 0))
                    .filter(new MountedVolumeFilter())
                    .map(new VolumeToPathMapper<String>((byte) 1))
                    .collect(Collectors.toList())
            );
        } else {
            defaultDirectories.add(Environment.getExternalStorageDirectory().getAbsolutePath());
        }
        if (new File("/storage").exists() && !defaultDirectories.contains("/storage")) {
            defaultDirectories.add("/storage");
        }
        for (String variable : new String[]{"SECONDARY_STORAGE", "EXTERNAL_STORAGE", "EXTERNAL_SDCARD_STORAGE"}) {
            final String storage = System.getenv(variable);

            // Unset or empty variables are skipped.
            if (storage != null && !"".equals(storage) && !defaultDirectories.contains(storage)) {
                defaultDirectories.add(storage);
            }
        }
        final StringBuilder mounts = new StringBuilder();

        try {
            final Process process = new ProcessBuilder().command("mount").redirectErrorStream(true).start();
            // The output is read to its end before waiting for the process, so a long output
            // cannot fill the pipe and block it. Any failure is only logged, and the mount-derived
            // paths are then skipped.
            final InputStream input = process.getInputStream();
            final byte[] buffer = new byte[1024];
            int bytesRead;

            while ((bytesRead = input.read(buffer)) != -1) {
                mounts.append(new String(buffer, 0, bytesRead));
            }
            input.close();
            process.waitFor();
        } catch (final Exception e) {
            Log.w("pb", "Could not get the list of storage mount points!", e);
        }
        for (String line : mounts.toString().split("\n")) {
            // we ignore mounts containing "asec"
            if (!line.toLowerCase(Locale.US).contains("asec") && line.matches("(?i).*vold.*(vfat|ntfs|exfat|fat32|ext3|ext4).*rw.*")) {
                // Splitting on single spaces yields empty parts for repeated spaces, and those are
                // dropped because they do not start with a slash.
                for (String part : line.split(" ")) {
                    if (part.startsWith("/") && !part.toLowerCase(Locale.US).contains("vold") && !defaultDirectories.contains(part)) {
                        defaultDirectories.add(part);
                    }
                }
            }
        }
        // All collected roots are passed together as an array, in the order they were added.
        fileBrowser.refresh(defaultDirectories.toArray(new String[0]));
    }

    @Override
    public final void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, v, menuInfo);

        // The cast relies on the menu being opened from an adapter-backed list, and the position
        // indexes the browser's current entries.
        final AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;
        final FileEntry fileEntry = (FileEntry) this.fileBrowser.getFileListEntries().get(info.position);

        // Load is always offered first; delete is added as the second item only when AppFiles
        // reports the entry's file as deletable.
        menu.add(0, LOAD_ID, 1, R.string.menu_load);
        // check if we can delete the selected file
        if (AppFiles.isDeletable(fileEntry.getFile())) {
            menu.add(0, DELETE_ID, 2, R.string.menu_delete);
        }
    }
}
