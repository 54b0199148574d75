/*
 * Lists directories and files accepted by FloppyDrive.SUPPORTED_EXTENSIONS for a file dialog,
 * scanning on a worker thread and handing every result to the main thread as Message objects on
 * two FileScanHandler instances. refresh starts scan on a new thread; scan clears the section list
 * on the UI thread and waits for it, then either announces a new root set or prunes entries that
 * no longer exist, and walks each root through scanDirectory. scanDirectory splits children into
 * subdirectories and accepted files, posts them through postDirectory and postSortedFiles, and
 * descends depth-first in recursive mode. Every posted path also posts a section key to
 * directoryListHandler, chosen by the file list's sort mode.
 */
package unnamed;

import android.os.Environment;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

import de.peldatec.c64.android.AndroidC64;
import de.peldatec.c64.android.AttachImageDialog;
import de.peldatec.common.android.io.FileManager.FileDialog;
import de.peldatec.common.android.io.FileManager.FileManagerView;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.text.DateFormat;
import java.util.AbstractSet;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;
import java.util.concurrent.CountDownLatch;

public final class FileBrowser {
    /**
     * Intent extra key formed from FileDialog's class name plus ".currentFile".
     */
    public static final String CURRENT_FILE_EXTRA = FileDialog.class.getName() + ".currentFile";
    public static final File PARENT_DIR = new File("..");
    public File currentDir;
    public final DateFormat dateFormat;
    public final AttachImageDialog dialog;
    public final FileScanHandler directoryListHandler;
    public final FileScanHandler fileListHandler;
    /**
     * False until a scan sets it; when true, .nomedia directories are skipped, no ".." entry is
     * shown, subdirectories are descended instead of listed, and files must sit under a recorded
     * canonical path.
     */
    public boolean recursiveScan;
    public final FileListAdapter fileListAdapter;
    public final HashSet seenPaths;
    public final DirectoryListAdapter directoryListAdapter;
    /**
     * Roots of the current scan; replaced by {"/"} when scan is called with null.
     */
    public String[] rootPaths;
    public final ArrayList pendingItems;
    public final TypeHandlerMap comparators;
    /**
     * Joined roots of the last scan that announced a new root set; scanning the same roots again
     * takes the pruning path instead.
     */
    public String lastPathKey;
    public final FileManagerView fileManagerView;
    /**
     * Reloaded from the dialog intent on every scan; null yields no snapshot matches.
     */
    public ArrayList snapshotPaths;

    public FileBrowser(AttachImageDialog dialog, FileManagerView fileManagerView) {
        this.recursiveScan = false;
        this.seenPaths = new HashSet();
        this.pendingItems = new ArrayList();
        this.dialog = dialog;
        // One comparator is registered per class key.
        TypeHandlerMap comparators = new TypeHandlerMap();
        comparators.put(DirectoryAndNameComparator.class, new DirectoryAndNameComparator(2, 0, 0));
        comparators.put(NameComparator.class, new NameComparator(0, 0, 0));
        comparators.put(ExtensionComparator.class, new ExtensionComparator(0, 2, 0));
        comparators.put(DateComparator.class, new DateComparator(0, 0, 2));
        this.comparators = comparators;
        this.currentDir = null;
        // Both handlers run on the main looper, so messages sent from the scan thread are handled
        // on the UI thread; kind 0 is used for fileListHandler and kind 1 for
        // directoryListHandler.
        this.fileListHandler = new FileScanHandler(this, Looper.getMainLooper(), (byte) 0);
        this.directoryListHandler = new FileScanHandler(this, Looper.getMainLooper(), (byte) 1);
        this.fileListAdapter = new FileListAdapter(this);
        this.directoryListAdapter = new DirectoryListAdapter(this);
        this.lastPathKey = null;
        this.dateFormat = DateFormat.getDateInstance();
        this.fileManagerView = fileManagerView;
        this.snapshotPaths = null;
    }

    public final void scanDirectory(File directory) {
        // Skipped when hidden, ending in /Android/data, or, in recursive mode only, holding a
        // .nomedia file; the external-storage check at the end still runs for a skipped directory.
        if ((!new File(directory, ".nomedia").exists() || !this.recursiveScan) && !directory.isHidden()
                && !directory.getAbsolutePath().endsWith("/Android/data")) {
            // "/builtin" is virtual: eleven names from AndroidC64.BUILTIN_FILES are listed as File
            // objects without reading the disk, and currentDir stays unchanged.
            if ("/builtin".equals(directory.getAbsolutePath())) {
                HashSet builtinSet = new HashSet();
                String[] builtinFiles = AndroidC64.BUILTIN_FILES;
                for (int i = 0; i < 11; i++) {
                    builtinSet.add(new File("/builtin/" + builtinFiles[i]));
                }
                postDirectory(new File("/builtin"));
                postSortedFiles(builtinSet);
            } else {
                this.currentDir = directory;
                // The ".." entry appears only in non-recursive browsing and not at a filesystem
                // root, where getParentFile is null.
                if (!this.recursiveScan && directory.getParentFile() != null) {
                    postDirectory(new File(".."));
                }
                File[] files = FileMetadataCache.listFiles(directory);
                // A null listing, as for an unreadable directory, is handled as empty.
                if (files == null) {
                    files = new File[0];
                }
                // Sorting makes aliases deterministic: of several children sharing one canonical
                // path, the first in sorted order is the one kept.
                Arrays.sort(files);
                // TreeSet orders accepted files by path and drops duplicates.
                TreeSet acceptedFiles = new TreeSet();
                ArrayList subdirectories = new ArrayList();
                HashSet seenPaths = this.seenPaths;
                for (File child : files) {
                    if (isBrowsable(child)) {
                        try {
                            String canonicalPath = FileMetadataCache.getCanonicalPath(child);
                            // seenPaths lives for the whole refresh. A directory reached by two
                            // paths with the same canonical path is listed and descended only
                            // once, which also stops recursive scans from revisiting directories.
                            if (!seenPaths.contains(canonicalPath)) {
                                seenPaths.add(canonicalPath);
                                subdirectories.add(child);
                            }
                        } catch (IOException e) {
                            // A child whose canonical path can't be resolved is logged and left
                            // out.
                            Log.d("pb", "Could not add the directory " + child);
                        }
                    }
                }
                for (File file : files) {
                    if (!isBrowsable(file)) {
                        String absolutePath = file.getAbsolutePath();
                        boolean accepted = true;
                        // A path ending in ".zip", in any case, is judged by the extension left
                        // after removing those four characters, so only an archive named after a
                        // supported type takes this branch.
                        if (absolutePath.toLowerCase().endsWith(".zip") && FloppyDrive.SUPPORTED_EXTENSIONS.contains(FileMetadataCache.getFileExtension(absolutePath.substring(0, absolutePath.length() - 4)).toLowerCase())) {
                            // a zip archive is only listed if an image can be read from it
                            try {
                                BufferedInputStream input = new BufferedInputStream(new FileInputStream(file), 8192);
                                NamedStream image;
                                try {
                                    image = DriveImageLoader.unzipFirstMatch(input);
                                } catch (Throwable loadFailure) {
                                    // Closes the stream on failure, keeping a close error as
                                    // suppressed; a rethrown IOException rejects the file, while
                                    // any other throwable leaves scanDirectory and ends scan's
                                    // root loop.
                                    try {
                                        input.close();
                                    } catch (Throwable closeFailure) {
                                        loadFailure.addSuppressed(closeFailure);
                                    }
                                    throw loadFailure;
                                }
                                if (image == null) {
                                    accepted = false;
                                }
                                input.close();
                            } catch (IOException e) {
                                accepted = false;
                            }
                        } else {
                            // If the extension set is null, every non-directory file is accepted.
                            Collection extensions = FloppyDrive.SUPPORTED_EXTENSIONS;
                            if (extensions != null) {
                                accepted = extensions.contains(FileMetadataCache.getFileExtension(file.getName()).toLowerCase());
                            }
                        }
                        if (accepted) {
                            // A file with no parent is dropped.
                            File parentFile = file.getParentFile();
                            if (parentFile != null) {
                                try {
                                    String parentPath = FileMetadataCache.getCanonicalPath(parentFile);
                                    // In recursive mode a file is kept only if its parent's
                                    // canonical path was already recorded in seenPaths, as a
                                    // root or as a subdirectory.
                                    if (!this.recursiveScan || seenPaths.contains(parentPath)) {
                                        acceptedFiles.add(file);
                                    }
                                } catch (IOException e) {
                                    Log.d("pb", "Could not add the file " + file);
                                }
                            }
                        }
                    }
                }
                Collections.sort(subdirectories);
                // Non-recursive: subdirectories join the files in one posted set. Recursive:
                // subdirectories are not listed, and the directory header is posted only when it
                // holds accepted files, so empty folders add no header.
                if (!this.recursiveScan) {
                    acceptedFiles.addAll(subdirectories);
                } else if (!acceptedFiles.isEmpty()) {
                    postDirectory(directory);
                }
                postSortedFiles(acceptedFiles);
                if (this.recursiveScan) {
                    // Depth-first descent after the current directory's files have been posted.
                    // Depth is bounded only by the seenPaths check.
                    for (Object subdirectory : subdirectories) {
                        scanDirectory((File) subdirectory);
                    }
                }
            }
        }
        // Posts snapshot matches for "/default.d64" whenever the external storage root itself is
        // passed in, whether or not it was skipped above.
        if (Environment.getExternalStorageDirectory().equals(directory)) {
            postFileList(findSnapshotMatches("/default.d64"));
        }
    }

    /**
     * Posts what=3 with a FileItem to fileListHandler, then the section key for its path.
     */
    public final void postDirectory(File file) {
        FileItem fileItem = new FileItem(file);
        Message message = new Message();
        message.what = 3;
        message.obj = fileItem;
        this.fileListHandler.sendMessage(message);
        // A null file still posts its FileItem but no section key.
        if (file != null) {
            postSectionKey(fileItem.getPath());
        }
    }

    public final void postFileList(ArrayList entries) {
        // The whole list goes in one what=4 message; section keys follow only for entries that
        // have a file.
        Message message = new Message();
        message.what = 4;
        message.obj = entries;
        this.fileListHandler.sendMessage(message);
        Iterator it = entries.iterator();
        while (it.hasNext()) {
            FileEntry entry = (FileEntry) it.next();
            if (entry.getFile() != null) {
                postSectionKey(entry.getPath());
            }
        }
    }

    public final void postSortedFiles(AbstractSet files) {
        ArrayList items = new ArrayList(files.size());
        Iterator it = files.iterator();
        while (it.hasNext()) {
            items.add(new FileItem((File) it.next()));
        }
        // Snapshot matches are appended to a copy, so the loop reads items while entries grows;
        // the combined list is sorted with FileEntryComparator kind 0 before posting.
        ArrayList entries = new ArrayList(items);
        Iterator itemIterator = items.iterator();
        while (itemIterator.hasNext()) {
            FileEntry entry = (FileEntry) itemIterator.next();
            // Only names with a dot after the first character look up snapshots: "x.d64" does,
            // ".cfg" and "readme" don't.
            if (entry.getName().indexOf('.') > 0) {
                entries.addAll(findSnapshotMatches(entry.getPath()));
            }
        }
        Collections.sort(entries, new FileEntryComparator((byte) 0));
        postFileList(entries);
    }

    /**
     * Strings already in directoryListAdapter.items are not posted again.
     */
    public final void postDirectoryListItem(String item) {
        DirectoryListAdapter directories = this.directoryListAdapter;
        if (!directories.items.contains(item)) {
            Message message = new Message();
            message.what = 3;
            message.obj = item;
            this.directoryListHandler.sendMessage(message);
        }
    }

    public final void postSectionKey(String path) {
        // Section key by sort-mode ordinal: 0 the parent path, 1 the file name's first character,
        // 2 the extension if non-empty, 3 an empty string, any other nothing. For
        // "/sdcard/g/x.d64", ordinal 1 gives "x".
        int ordinal = this.fileListAdapter.sortMode.ordinal();
        if (ordinal != 0) {
            if (ordinal != 1) {
                if (ordinal != 2) {
                    if (ordinal == 3) {
                        postDirectoryListItem("");
                        return;
                    }
                    return;
                }
                String fileExtension = FileMetadataCache.getFileExtension(path);
                if (!fileExtension.isEmpty()) {
                    postDirectoryListItem(fileExtension);
                }
            } else {
                String name = new File(path).getName();
                if (!name.isEmpty()) {
                    postDirectoryListItem(name.substring(0, 1));
                }
            }
        } else {
            String parentPath = FileMetadataCache.getParentPath(new File(path));
            if (parentPath != null) {
                postDirectoryListItem(parentPath);
            }
        }
    }

    public final ArrayList getFileListEntries() {
        FileListAdapter files = this.fileListAdapter;
        Set set;
        synchronized (files.getEntries()) {
            set = files.getEntries();
        }
        // Returns a new list, separate from the adapter's set that the main thread changes.
        return new ArrayList(set);
    }

    /**
     * A snapshot path that starts with path is added as is. Otherwise, if it starts with path's file
     * name, its path is rebuilt in path's directory. For example, path "/sdcard/g/x.d64" with
     * snapshot "x.d64.1" gives "/sdcard/g/x.d64.1". A null snapshot list yields an empty result.
     */
    public final ArrayList findSnapshotMatches(String path) {
        ArrayList matches = new ArrayList();
        List list = this.snapshotPaths;
        int size = list == null ? 0 : list.size();
        for (int i = 0; i < size; i++) {
            String snapshotPath = (String) this.snapshotPaths.get(i);
            if (snapshotPath.startsWith(path)) {
                matches.add(new FileItem(new File(snapshotPath)));
            } else {
                // With no '/' this is 0, so the whole of path counts as the name.
                int nameStart = path.lastIndexOf('/') + 1;
                if (snapshotPath.startsWith(path.substring(nameStart))) {
                    // Such a match takes its File from AppFiles.getSnapshotFile, while its shown
                    // path is the rebuilt one.
                    FileItem fileItem = new FileItem(new AppFiles(this.dialog).getSnapshotFile(snapshotPath));
                    fileItem.path = path.substring(0, nameStart).concat(snapshotPath);
                    matches.add(fileItem);
                }
            }
        }
        return matches;
    }

    public final boolean isBrowsable(File file) {
        // "/builtin" counts as browsable whether or not it exists on disk.
        return FileMetadataCache.isDirectory(file) || file.getAbsolutePath().equals("/builtin");
    }

    /**
     * Scans the root paths on a worker thread; the results reach the lists through the handlers.
     */
    public final void refresh(final String[] paths) {
        // scan is synchronized, so a second refresh's thread waits until the running scan
        // finishes.
        new Thread(() -> scan(paths), "FileBrowser").start();
    }

    public final synchronized void scan(String[] paths) {
        // Every scan runs in recursive mode.
        this.recursiveScan = true;
        this.pendingItems.clear();
        DirectoryListAdapter directories = this.directoryListAdapter;
        Collection items;
        synchronized (directories.items) {
            items = directories.items;
        }
        // The shown lists change on the main thread, which tells them at once; the scan waits for
        // this one, as postDirectoryListItem reads it.
        final CountDownLatch cleared = new CountDownLatch(1);
        this.dialog.runOnUiThread(() -> {
            items.clear();
            directories.refresh();
            cleared.countDown();
        });
        try {
            cleared.await();
        } catch (InterruptedException e) {
            // Restores the interrupt flag and carries on with the scan.
            Thread.currentThread().interrupt();
        }
        Package pkg = FileBrowser.class.getPackage();
        // Read from the dialog intent's "<package>.snapshots" extra; when that extra is absent the
        // list is null.
        this.snapshotPaths = this.dialog.getIntent().getStringArrayListExtra(pkg.getName() + ".snapshots");
        FileListAdapter files = this.fileListAdapter;
        this.rootPaths = paths;
        Message message = new Message();
        // what=5 is sent on every scan before any other result.
        message.what = 5;
        this.fileListHandler.sendMessage(message);
        // A root set differing from the last one clears both lists with what=0 and skips pruning;
        // the same or a null root set instead drops cached metadata and removes entries whose
        // files are gone.
        if (paths != null && !PathJoiner.join(paths).equals(this.lastPathKey)) {
            this.lastPathKey = PathJoiner.join(paths);
            Message fileListMessage = new Message();
            fileListMessage.what = 0;
            this.fileListHandler.sendMessage(fileListMessage);
            Message directoryListMessage = new Message();
            directoryListMessage.what = 0;
            this.directoryListHandler.sendMessage(directoryListMessage);
        } else {
            FileMetadataCache.clearAll();
            Set entries;
            synchronized (files.getEntries()) {
                entries = files.getEntries();
            }
            // Iterates a copy because the main thread removes entries meanwhile.
            for (Object o : new ArrayList(entries)) {
                FileEntry entry = (FileEntry) o;
                File file = entry.getFile();
                // An entry is removed from both selected and the entries set, on the main thread.
                if (file != null && !FileMetadataCache.exists(file)) {
                    this.dialog.runOnUiThread(() -> {
                        // The non-short-circuit | runs both removals even when the first succeeds;
                        // the list refreshes if either removed something.
                        if (files.selected.remove(entry) | files.getEntries().remove(entry)) {
                            files.refresh();
                        }
                    });
                }
            }
            Set directoryItems;
            synchronized (directories.items) {
                directoryItems = directories.items;
            }
            Iterator it = new ArrayList(directoryItems).iterator();
            while (it.hasNext()) {
                String item = (String) it.next();
                // Section items that don't exist as files are removed, each removal refreshing the
                // list.
                if (!FileMetadataCache.exists(new File(item)) && directories.items.remove(item)) {
                    directories.refresh();
                }
            }
            if (paths == null) {
                // A null root set falls back to the filesystem root.
                this.rootPaths = new String[]{"/"};
            }
        }
        // Cleared before scanning, so duplicate detection spans all roots of this refresh. Each
        // root is recorded before it is scanned, so the files at its top level are kept.
        this.seenPaths.clear();
        String[] roots = this.rootPaths;
        this.pendingItems.clear();
        for (String root : roots) {
            try {
                this.seenPaths.add(FileMetadataCache.getCanonicalPath(new File(root)));
                scanDirectory(new File(root));
            } catch (Throwable t) {
                Log.w("pb", "File retrieval failed!", t);
                Message failureMessage = new Message();
                failureMessage.what = 2;
                failureMessage.obj = root;
                this.fileListHandler.sendMessage(failureMessage);
                break;
            }
        }
        Log.i("pb", "File retrieval finished!");
        Message finishMessage = new Message();
        finishMessage.what = 1;
        this.fileListHandler.sendMessage(finishMessage);
        // /builtin is scanned after the finish message, so its entries arrive after what=1; it
        // runs when the joined roots contain the external storage path or, in recursive mode, are
        // anything but "/builtin" alone.
        if (paths != null) {
            String joinedPaths = PathJoiner.join(paths);
            if (joinedPaths.contains(Environment.getExternalStorageDirectory().getAbsolutePath()) || (this.recursiveScan && !"/builtin".equals(joinedPaths))) {
                scanDirectory(new File("/builtin"));
            }
        }
    }

    public final void setRefreshing(boolean refreshing) {
        // Changes a view, so call it on the main thread.
        this.fileManagerView.swipeRefreshLayout.setRefreshing(refreshing);
    }

}
