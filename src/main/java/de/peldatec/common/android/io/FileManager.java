/*
 * Holds the parts of a file dialog. FileDialog shows a FileManagerView, which places a directory
 * list beside a file list that can be pulled down to refresh. Pulling down rescans the
 * FileBrowser's rootPaths. Clicking a file entry ends the dialog with RESULT_OK and the file name
 * under FileBrowser.CURRENT_FILE_EXTRA, the key AndroidC64.openImage and openSnapshot read.
 * onRefresh and openEntry need their fileBrowser field set before they run.
 */
package de.peldatec.common.android.io;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import de.peldatec.common.android.ActivityExt;

import unnamed.FileBrowser;
import unnamed.FileEntry;

/**
 * A file dialog: the files found below some root directories in one list, the directories holding
 * them in a list on the side.
 */
public final class FileManager {

    /**
     * Activity showing a FileManagerView; its subclass creates the FileBrowser that fills it.
     */
    public abstract static class FileDialog extends ActivityExt {
        public FileBrowser fileBrowser;
        public FileManagerView fileManagerView;

        @Override
        public void onCreate(final Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            this.fileManagerView = new FileManagerView(this);
            setContentView(this.fileManagerView);
        }

        public final void setListAdapter(final ListAdapter adapter) {
            // The adapter goes to the file list, not the directory list. This works only after
            // onCreate has created fileManagerView.
            getListView().setAdapter(adapter);
        }

        /**
         * @return the file list
         */
        public final ListView getListView() {
            return this.fileManagerView.fileListView;
        }
    }

    /**
     * The directory list beside the file list; pulling the file list down scans the roots again.
     */
    public static final class FileManagerView extends LinearLayout implements SwipeRefreshLayout.OnRefreshListener {
        public FileBrowser fileBrowser;
        public final FileManagerFileListView fileListView;
        public final ListView directoryListView;
        public final SwipeRefreshLayout swipeRefreshLayout;

        public FileManagerView(final Context context) {
            super(context);
            this.directoryListView = new ListView(context);
            // A width of 0 with weights 1 and 2 gives the directory list one third of the width
            // and the file list two thirds.
            addView(this.directoryListView, new LinearLayout.LayoutParams(0, LayoutParams.MATCH_PARENT, 1));
            this.fileListView = new FileManagerFileListView(context);
            this.swipeRefreshLayout = new SwipeRefreshLayout(context);
            // The file list sits inside the SwipeRefreshLayout, so a pull-down gesture on it calls
            // onRefresh.
            this.swipeRefreshLayout.addView(this.fileListView);
            this.swipeRefreshLayout.setOnRefreshListener(this);
            addView(this.swipeRefreshLayout, new LinearLayout.LayoutParams(0, LayoutParams.MATCH_PARENT, 2));
        }

        @Override
        public final void onRefresh() {
            // The browser rescans the same roots it was built with.
            this.fileBrowser.refresh(this.fileBrowser.rootPaths);
        }

        /**
         * The file list: a click on a file ends the dialog with that file.
         */
        public static final class FileManagerFileListView extends ListView {
            public FileBrowser fileBrowser;

            public FileManagerFileListView(final Context context) {
                super(context);
            }

            public final void openEntry(final FileEntry entry) {
                final Activity dialog = this.fileBrowser.dialog;
                // The entry's file name is the result, and finish hands it back to the launcher
                // that opened the dialog.
                dialog.setResult(Activity.RESULT_OK, new Intent().putExtra(FileBrowser.CURRENT_FILE_EXTRA, entry.getFileName()));
                dialog.finish();
            }
        }
    }
}
