/*
 * Handles item clicks in a file browser in one of two ways, chosen by mode. In mode 0 the
 * container is a file list: a leading parent entry moves up one directory, browsable files refresh
 * the browser with that path, and other entries go to the list view's openEntry. In any other mode
 * the container is a file manager view and the click comes from its directory list. The file
 * adapter's sort mode decides whether the item is a folder, a name prefix or an extension, which
 * then scrolls the file list or refreshes it. The selected directory position is tracked on the
 * directory adapter.
 */
package unnamed;

import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import de.peldatec.c64.android.AttachImageDialog;
import de.peldatec.common.android.ActivityExt;
import de.peldatec.common.android.io.FileManager.FileManagerView;
import de.peldatec.common.android.io.FileManager.FileManagerView.FileManagerFileListView;

import java.io.File;
import java.util.ArrayList;

public final class FileBrowserItemClickListener implements AdapterView.OnItemClickListener {
    public final FileBrowser browser;

    public final ViewGroup container;

    /**
     * Selects whether the container is a file list view or a file manager view
     */
    public final byte mode;

    public FileBrowserItemClickListener(ViewGroup container, FileBrowser browser, byte mode) {
        this.mode = mode;
        this.container = container;
        this.browser = browser;
    }

    @Override
    public final void onItemClick(final AdapterView parent, final View v, final int position, final long id) {
        final FileBrowser browser = this.browser;
        final ViewGroup container = this.container;
        switch (this.mode) {
            case 0:
                // In mode 0 the container must be a FileManagerFileListView, or this cast throws.
                final FileManagerFileListView fileListView = (FileManagerFileListView) container;
                // Only a click on position 0 whose entry is FileBrowser.PARENT_DIR counts as going
                // up.
                if (position == 0 && FileBrowser.PARENT_DIR.equals(((FileEntry) browser.getFileListEntries().get(0)).getFile())) {
                    //  handle "up" as a special case
                    if (browser.currentDir != null && FileMetadataCache.getParentPath(browser.currentDir) != null) {
                        // The browser is refreshed with the parent path. At a root, or with no
                        // current directory, the click does nothing.
                        browser.refresh(new String[]{FileMetadataCache.getParentPath(browser.currentDir)});
                    }
                } else {
                    // The position indexes the browser's entry list directly, so the adapter and
                    // the list must stay in step.
                    final FileEntry entry = (FileEntry) browser.getFileListEntries().get(position);
                    final File f = entry.getFile();
                    if (f != null) {
                        if (browser.isBrowsable(f)) {
                            //  show the contents of the selected directory
                            browser.refresh(new String[]{f.getAbsolutePath()});
                        } else {
                            //  hand other entries to the list view
                            fileListView.openEntry(entry);
                        }
                    } else {
                        //  entries without a file are handed to the list view as well
                        fileListView.openEntry(entry);
                    }
                }
                break;
            default:
                // In the other modes the container must be a FileManagerView. The position refers
                // to the directory list, not the file list.
                final FileManagerView managerView = (FileManagerView) container;
                final AttachImageDialog dialog = browser.dialog;
                final ViewGroup group = managerView.directoryListView;
                final AdapterView listView = managerView.fileListView;
                final FileListAdapter fileListAdapter = browser.fileListAdapter;
                final DirectoryListAdapter directoryListAdapter = browser.directoryListAdapter;
                // If no entry matches, index stays 0 and the selection goes to the top of the
                // list.
                int index = 0;
                // Ordinal 0 treats the item as a folder path, 1 as a name prefix and 2 as an
                // extension, while 3 just goes to the top. Other ordinals change no selection.
                switch (fileListAdapter.sortMode.ordinal()) {
                    case 0: {
                        final String folder = new File(directoryListAdapter
                                .getItem(position).toString()).getAbsolutePath();
                        // With a recursive scan the file list already holds entries from
                        // subfolders, so the list scrolls to the first matching entry and is not
                        // reloaded.
                        if (browser.recursiveScan) {
                            final ArrayList<FileEntry> displayedItems = browser.getFileListEntries();
                            int i = 0;
                            for (int c = displayedItems.size(); i < c; i++) {
                                final FileEntry selected = displayedItems.get(i);
                                final File file = selected.getFile();
                                //  try to match the directory path in the listed elements
                                if ((file != null ? file.getAbsolutePath() : selected.getName()).startsWith(folder)) {
                                    index = i;
                                    break;
                                }
                            }
                            listView.setSelection(index);
                        } else {
                            //  show the contents of the selected folder
                            browser.refresh(new String[]{folder});
                        }
                        break;
                    }
                    case 1: {
                        final String prefix = directoryListAdapter
                                .getItem(position).toString();
                        final ArrayList<FileEntry> displayedItems = browser.getFileListEntries();
                        int i = 0;
                        for (int c = displayedItems.size(); i < c; i++) {
                            // Only the first match is taken: item "A" selects the first entry
                            // whose name starts with "A".
                            if (displayedItems.get(i).getName().startsWith(prefix)) {
                                index = i;
                                break;
                            }
                        }
                        listView.setSelection(index);
                        break;
                    }
                    case 2: {
                        final String extension = directoryListAdapter
                                .getItem(position).toString();
                        final ArrayList<FileEntry> displayedItems = browser.getFileListEntries();
                        int i = 0;
                        for (int c = displayedItems.size(); i < c; i++) {
                            if (extension
                                    .equals(FileMetadataCache.getFileExtension(displayedItems.get(i).getName()))) {
                                index = i;
                                break;
                            }
                        }
                        listView.setSelection(index);
                        break;
                    }
                    case 3:
                        listView.setSelection(0);
                        break;
                }

                //  reset the folder icons of the previous and the new selection
                try {
                    ((DirectoryListItemView) group.getChildAt(directoryListAdapter.selectedPosition)).iconView.setImageResource(ActivityExt.getResourceId(dialog, "folder", "drawable"));
                    ((DirectoryListItemView) group.getChildAt(position)).iconView.setImageResource(ActivityExt.getResourceId(dialog, "folder", "drawable"));
                } catch (Exception e) {
                    //  failures while updating the icons are ignored
                }
                // This is updated after the icons, so the next click can still find the previous
                // selection.
                directoryListAdapter.selectedPosition = position;
                break;
        }
    }
}
