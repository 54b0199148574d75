/*
 * A list dialog of four floppy drives that returns the chosen drive's index, 0 to 3, to the
 * activity that started it.
 */
package de.peldatec.c64.android;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import de.peldatec.common.android.ui.ListActivityExt;

import java.util.ArrayList;

/**
 * Let the user choose the floppy drive (device 8 to 11) that loads programs
 */
public class SelectDriveDialog extends ListActivityExt {

    // number of drives to choose from
    public final static int DRIVES = 4;

    /**
     * Called when the activity is first created.
     */
    @Override
    public final void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // drive index i is device number 8 + i
        final ArrayList<String> drives = new ArrayList<>();

        for (int i = 0; i < DRIVES; i++) {
            // label_drive gets the drive's number from 1 and its device number. For example, i = 0
            // gives 1 and 8, and i = 3 gives 4 and 11.
            drives.add(this.getString(R.string.label_drive, i + 1, i + 8));
        }
        this.setListAdapter(new ArrayAdapter<>(this, R.layout.listitem, drives));
    }

    /**
     * Send the index of the chosen drive back to the main activity and finish
     */
    @Override
    public final void onListItemClick(final ListView l, final View v, final int position, final long id) {
        final Package pkg = this.getClass().getPackage();

        // The list position is the drive index, device 8 + position. The key is this class's
        // package name plus ".drive".
        this.setResult(Activity.RESULT_OK, new Intent().putExtra(pkg.getName() + ".drive", position));
        this.finish();
    }
}
