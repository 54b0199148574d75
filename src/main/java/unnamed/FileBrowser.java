package unnamed;

import android.graphics.Matrix;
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

/**
 * Scans directories and posts the results as Messages to two handlers on the main looper. The what
 * codes seen here: 5 when a refresh starts, 0 to both handlers when the root paths change, 3 for a
 * directory item or a section key, 4 for a list of entries, 2 with the failing path, and 1 when
 * the scan finishes.
 */
public final class FileBrowser {
    public static final String CURRENT_FILE_EXTRA = FileDialog.class.getName() + ".currentFile";
    public static final File PARENT_DIR = new File("..");
    public File currentDir;
    public final DateFormat dateFormat;
    public final AttachImageDialog dialog;
    public final UiHandler messageHandler;
    public final UiHandler mainHandler;
    public boolean recursiveScan;
    public final FileListAdapter selectionModel;
    public final HashSet seenNames;
    public final DirectoryListAdapter recentModel;
    public String[] rootPaths;
    public final ArrayList pendingItems;
    public final TypeHandlerMap handlerMap;
    public String lastPathKey;
    public final FileManagerView binding;
    public ArrayList snapshotPaths;

    public FileBrowser(AttachImageDialog topLevel, FileManagerView fileListModel) {
        this.recursiveScan = false;
        this.seenNames = new HashSet();
        this.pendingItems = new ArrayList();
        this.dialog = topLevel;
        TypeHandlerMap gsPolicyHandlerMap = new TypeHandlerMap();
        gsPolicyHandlerMap.put(DirectoryAndNameComparator.class, new DirectoryAndNameComparator(2, 0, 0));
        gsPolicyHandlerMap.put(NameComparator.class, new NameComparator(0, 0, 0));
        gsPolicyHandlerMap.put(ExtensionComparator.class, new ExtensionComparator(0, 2, 0));
        gsPolicyHandlerMap.put(DateComparator.class, new DateComparator(0, 0, 2));
        this.handlerMap = gsPolicyHandlerMap;
        this.currentDir = null;
        // Both handlers share the main looper. Only the trailing byte differs.
        this.mainHandler = new UiHandler(this, Looper.getMainLooper(), (byte) 0);
        this.messageHandler = new UiHandler(this, Looper.getMainLooper(), (byte) 1);
        this.selectionModel = new FileListAdapter(this);
        this.recentModel = new DirectoryListAdapter(this);
        this.lastPathKey = null;
        Matrix matrix = new Matrix();
        this.dateFormat = DateFormat.getDateInstance();
        matrix.setScale(0.25f, 0.25f);
        this.binding = fileListModel;
        this.snapshotPaths = null;
    }

    /**
     * Hidden directories, paths ending in "/Android/data", and, in recursive mode, directories
     * that hold a .nomedia file are skipped. The check on the external storage root at the end
     * still runs for skipped directories.
     */
    public final void scanDirectory(File file) {
        if ((!new File(file, ".nomedia").exists() || !this.recursiveScan) && !file.isHidden()
                && !file.getAbsolutePath().endsWith("/Android/data")) {
            if ("/builtin".equals(file.getAbsolutePath())) {
                HashSet hashSet2 = new HashSet();
                String[] builtinFiles = AndroidC64.BUILTIN_FILES;
                // Reads exactly the first 11 entries of BUILTIN_FILES. The array must hold at
                // least that many.
                for (int i = 0; i < 11; i++) {
                    hashSet2.add(new File("/builtin/" + builtinFiles[i]));
                }
                postDirectory(new File("/builtin"));
                postSortedFiles(hashSet2);
            } else {
                // "/builtin" is virtual and never becomes currentDir.
                this.currentDir = file;
                if (!this.recursiveScan && file.getParentFile() != null) {
                    postDirectory(new File(".."));
                }
                File[] listFiles = FileMetadataCache.listFiles(file);
                // A null listing is treated as an empty directory.
                if (listFiles == null) {
                    listFiles = new File[0];
                }
                // The first pass collects subdirectories and the second collects files, both in
                // the order of this sort.
                Arrays.sort(listFiles);
                TreeSet treeSet = new TreeSet();
                ArrayList arrayList = new ArrayList();
                HashSet hashSet = this.seenNames;
                for (File file2 : listFiles) {
                    if (isBrowsable(file2)) {
                        try {
                            String canonicalPath = FileMetadataCache.getCanonicalPath(file2);
                            // seenNames lives for the whole refresh. A directory reached by two
                            // paths with the same canonical path is listed and descended only
                            // once, which also stops recursive scans from revisiting directories.
                            if (!hashSet.contains(canonicalPath)) {
                                hashSet.add(canonicalPath);
                                arrayList.add(file2);
                            }
                        } catch (IOException e) {
                            Log.d("pb", "Could not add the directory " + file2);
                        }
                    }
                }
                for (File file3 : listFiles) {
                    if (!isBrowsable(file3)) {
                        String absolutePath = file3.getAbsolutePath();
                        boolean accepted = true;
                        // A ".zip" is considered only if the name without ".zip" has a known
                        // extension. For "game.d64.zip", for example, the extension of "game.d64"
                        // is checked.
                        if (absolutePath.toLowerCase().endsWith(".zip") && FloppyDrive.SUPPORTED_EXTENSIONS.contains(FileMetadataCache.getFileExtension(absolutePath.substring(0, absolutePath.length() - 4)).toLowerCase())) {
                            // a zip archive is only listed if an image can be read from it
                            try {
                                // The stream is closed on every path. If loading fails, a failure
                                // in close is added as suppressed and the load error is rethrown.
                                BufferedInputStream bufferedInputStream = new BufferedInputStream(new FileInputStream(file3), 8192);
                                NamedStream image;
                                try {
                                    image = DriveImageLoader.unzipFirstMatch(bufferedInputStream);
                                } catch (Throwable th) {
                                    try {
                                        bufferedInputStream.close();
                                    } catch (Throwable th2) {
                                        th.addSuppressed(th2);
                                    }
                                    throw th;
                                }
                                if (image == null) {
                                    accepted = false;
                                }
                                bufferedInputStream.close();
                            } catch (IOException e) {
                                accepted = false;
                            }
                        } else {
                            Collection collection = FloppyDrive.SUPPORTED_EXTENSIONS;
                            // With no extension set, every file reaching this branch is accepted.
                            if (collection != null) {
                                accepted = collection.contains(FileMetadataCache.getFileExtension(file3.getName()).toLowerCase());
                            }
                        }
                        if (accepted) {
                            File parentFile = file3.getParentFile();
                            if (parentFile != null) {
                                try {
                                    String canonicalPath2 = FileMetadataCache.getCanonicalPath(parentFile);
                                    // In recursive mode a file is kept only if its parent's
                                    // canonical path was already recorded in seenNames, as a
                                    // root or as a subdirectory.
                                    if (!this.recursiveScan || hashSet.contains(canonicalPath2)) {
                                        treeSet.add(file3);
                                    }
                                } catch (IOException e) {
                                    Log.d("pb", "Could not add the file " + file3);
                                }
                            }
                        }
                    }
                }
                Collections.sort(arrayList);
                // In non-recursive mode subdirectories are merged into the same sorted set as
                // files. In recursive mode the directory heading is posted only if it holds
                // accepted files.
                if (!this.recursiveScan) {
                    treeSet.addAll(arrayList);
                } else if (!treeSet.isEmpty()) {
                    postDirectory(file);
                }
                postSortedFiles(treeSet);
                if (this.recursiveScan) {
                    // Depth-first descent after the current directory's files have been posted.
                    // Depth is bounded only by the seenNames check.
                    for (Object directory : arrayList) {
                        scanDirectory((File) directory);
                    }
                }
            }
        }
        if (Environment.getExternalStorageDirectory().equals(file)) {
            postFileList(findSnapshotMatches("/default.d64"));
        }
    }

    /**
     * Posts what=3 with a FileItem to mainHandler, then the section key for its path.
     */
    public final void postDirectory(File file) {
        FileItem fileItem = new FileItem(file);
        Message message = new Message();
        message.what = 3;
        message.obj = fileItem;
        this.mainHandler.sendMessage(message);
        if (file != null) {
            postSectionKey(fileItem.getPath());
        }
    }

    public final void postFileList(ArrayList arrayList) {
        Message message = new Message();
        message.what = 4;
        message.obj = arrayList;
        this.mainHandler.sendMessage(message);
        Iterator it = arrayList.iterator();
        while (it.hasNext()) {
            FileEntry entry = (FileEntry) it.next();
            if (entry.getFile() != null) {
                postSectionKey(entry.getPath());
            }
        }
    }

    /**
     * Wraps each File in a FileItem, adds snapshot matches, sorts everything with
     * FileEntryComparator and posts it as one list.
     */
    public final void postSortedFiles(AbstractSet abstractSet) {
        ArrayList arrayList = new ArrayList(abstractSet.size());
        Iterator it = abstractSet.iterator();
        while (it.hasNext()) {
            arrayList.add(new FileItem((File) it.next()));
        }
        // A separate list, so matches can be appended while the original is iterated.
        ArrayList arrayList2 = new ArrayList(arrayList);
        Iterator it2 = arrayList.iterator();
        while (it2.hasNext()) {
            FileEntry entry = (FileEntry) it2.next();
            // Searches for snapshots only when the name's first '.' is not at index 0. A name such
            // as ".a.b" is therefore skipped.
            if (entry.getName().indexOf(46) > 0) {
                arrayList2.addAll(findSnapshotMatches(entry.getPath()));
            }
        }
        Collections.sort(arrayList2, new FileEntryComparator((byte) 0));
        postFileList(arrayList2);
    }

    /**
     * Strings already in recentModel.items are not posted again.
     */
    public final void postFilter(String str) {
        DirectoryListAdapter recent = this.recentModel;
        if (!recent.items.contains(str)) {
            Message message = new Message();
            message.what = 3;
            message.obj = str;
            this.messageHandler.sendMessage(message);
        }
    }

    /**
     * Depends on the sortMode ordinal. Ordinal 0 posts the parent path, 1 the first character of
     * the name, 2 the extension (skipped when empty), 3 an empty string, and any other ordinal
     * posts nothing. Reordering the enum changes the keys.
     */
    public final void postSectionKey(String str) {
        int ordinal = this.selectionModel.sortMode.ordinal();
        if (ordinal != 0) {
            if (ordinal != 1) {
                if (ordinal != 2) {
                    if (ordinal == 3) {
                        postFilter("");
                        return;
                    }
                    return;
                }
                String fileExtension = FileMetadataCache.getFileExtension(str);
                if (!fileExtension.isEmpty()) {
                    postFilter(fileExtension);
                }
            } else {
                String name = new File(str).getName();
                if (!name.isEmpty()) {
                    postFilter(name.substring(0, 1));
                }
            }
        } else {
            String parentPath = FileMetadataCache.getParentPath(new File(str));
            if (parentPath != null) {
                postFilter(parentPath);
            }
        }
    }

    /**
     * Returns a new list, so callers can modify it.
     */
    public final ArrayList getSelectedItems() {
        FileListAdapter selection = this.selectionModel;
        Set set;
        synchronized (selection.getEntries()) {
            set = selection.getEntries();
        }
        return new ArrayList(set);
    }

    /**
     * A snapshot path that starts with str is added as is. Otherwise, if it starts with str's file
     * name, its path is rebuilt in str's directory. For example, str "/sdcard/g/x.d64" with
     * snapshot "x.d64.1" gives "/sdcard/g/x.d64.1". A null snapshot list yields an empty result.
     */
    public final ArrayList findSnapshotMatches(String str) {
        ArrayList arrayList = new ArrayList();
        List list = this.snapshotPaths;
        int size = list == null ? 0 : list.size();
        for (int i = 0; i < size; i++) {
            String snapshotPath = (String) this.snapshotPaths.get(i);
            if (snapshotPath.startsWith(str)) {
                arrayList.add(new FileItem(new File(snapshotPath)));
            } else {
                // With no '/' this is 0, so the whole of str counts as the name.
                int nameStart = str.lastIndexOf(47) + 1;
                if (snapshotPath.startsWith(str.substring(nameStart))) {
                    FileItem fileItem = new FileItem(new DeletePolicy(this.dialog).getSnapshotFile(snapshotPath));
                    fileItem.path = str.substring(0, nameStart).concat(snapshotPath);
                    arrayList.add(fileItem);
                }
            }
        }
        return arrayList;
    }

    /**
     * Directories and the virtual "/builtin" are browsable.
     */
    public final boolean isBrowsable(File file) {
        return FileMetadataCache.isDirectory(file) || file.getAbsolutePath().equals("/builtin");
    }

    /**
     * Scans the root paths on a worker thread; the results reach the lists through the handlers.
     */
    public final void refresh(final String[] strArr) {
        new Thread(() -> scan(strArr), "FileBrowser").start();
    }

    public final synchronized void scan(String[] strArr) {
        // Set before any scan, and nothing here resets it. Every scan below therefore runs in
        // recursive mode.
        this.recursiveScan = true;
        this.pendingItems.clear();
        DirectoryListAdapter recent = this.recentModel;
        Collection items;
        synchronized (recent.items) {
            items = recent.items;
        }
        // The shown lists change on the main thread, which tells them at once; the scan waits for
        // this one, as postFilter reads it.
        final CountDownLatch cleared = new CountDownLatch(1);
        this.dialog.runOnUiThread(() -> {
            items.clear();
            recent.refresh();
            cleared.countDown();
        });
        try {
            cleared.await();
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
        Package pkg = FileBrowser.class.getPackage();
        this.snapshotPaths = this.dialog.getIntent().getStringArrayListExtra(pkg.getName() + ".snapshots");
        FileListAdapter selection = this.selectionModel;
        this.rootPaths = strArr;
        Message message = new Message();
        message.what = 5;
        this.mainHandler.sendMessage(message);
        // If the joined paths changed, both handlers receive what=0 and the cache is kept.
        // Otherwise, or with null paths, the cache is cleared, entries whose files are gone are
        // dropped, and null paths fall back to "/".
        if (strArr != null && !PathJoiner.join(strArr).equals(this.lastPathKey)) {
            this.lastPathKey = PathJoiner.join(strArr);
            Message message2 = new Message();
            message2.what = 0;
            this.mainHandler.sendMessage(message2);
            Message message3 = new Message();
            message3.what = 0;
            this.messageHandler.sendMessage(message3);
        } else {
            FileMetadataCache.clearAll();
            Set entries;
            synchronized (selection.getEntries()) {
                entries = selection.getEntries();
            }
            // Iterates a copy because the main thread removes entries meanwhile.
            for (Object o : new ArrayList(entries)) {
                FileEntry entry = (FileEntry) o;
                File file = entry.getFile();
                // An entry is removed from both selected and the entries set, on the main thread.
                if (file != null && !FileMetadataCache.exists(file)) {
                    this.dialog.runOnUiThread(() -> {
                        if (selection.selected.remove(entry) | selection.getEntries().remove(entry)) {
                            selection.refresh();
                        }
                    });
                }
            }
            Set recentItems;
            synchronized (recent.items) {
                recentItems = recent.items;
            }
            Iterator it = new ArrayList(recentItems).iterator();
            while (it.hasNext()) {
                String str = (String) it.next();
                if (!FileMetadataCache.exists(new File(str)) && recent.items.remove(str)) {
                    recent.refresh();
                }
            }
            if (strArr == null) {
                this.rootPaths = new String[]{"/"};
            }
        }
        // Cleared before scanning, so duplicate detection spans all roots of this refresh. Each
        // root is recorded before it is scanned, so the files at its top level are kept.
        this.seenNames.clear();
        String[] paths = this.rootPaths;
        this.pendingItems.clear();
        for (String str2 : paths) {
            try {
                this.seenNames.add(FileMetadataCache.getCanonicalPath(new File(str2)));
                scanDirectory(new File(str2));
            } catch (Throwable th) {
                Log.w("pb", "File retrieval failed!", th);
                Message message4 = new Message();
                message4.what = 2;
                message4.obj = str2;
                this.mainHandler.sendMessage(message4);
                // The first failing root ends the scan. Later roots are not scanned, but what=1 is
                // still sent.
                break;
            }
        }
        Log.i("pb", "File retrieval finished!");
        Message message5 = new Message();
        message5.what = 1;
        this.mainHandler.sendMessage(message5);
        if (strArr != null) {
            String joinedPaths = PathJoiner.join(strArr);
            // "/builtin" is scanned after the finish message whenever the paths include external
            // storage, or in recursive mode unless the only path is "/builtin" itself.
            if (joinedPaths.contains(Environment.getExternalStorageDirectory().getAbsolutePath()) || (this.recursiveScan && !"/builtin".equals(joinedPaths))) {
                scanDirectory(new File("/builtin"));
            }
        }
    }

    public final void setRefreshing(boolean refreshing) {
        this.binding.swipeRefreshLayout.setRefreshing(refreshing);
    }

}
