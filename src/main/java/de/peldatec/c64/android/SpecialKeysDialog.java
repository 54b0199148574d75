/*
 * A list dialog of C64 special key names that returns the tapped name to the activity that started
 * it.
 */
package de.peldatec.c64.android;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import de.peldatec.common.android.ui.ListActivityExt;

import java.util.Arrays;
import java.util.List;

/**
 * Let the user choose one of the special keys of the C64, which is then pressed on the emulated keyboard
 */
public class SpecialKeysDialog extends ListActivityExt {

    // list content: the keys by their names on the C64 keyboard
    public final static List specialKeys = Arrays.asList(new String[]{
            "F1", "F3", "F5", "F7",
            "RUN_STOP", "HOME", "DEL",
            "CRSR_RIGHT", "CRSR_DOWN",
            "UP_ARROW", "LEFT_ARROW", "£",
            "C=", "CTRL"
    });

    /**
     * Called when the activity is first created.
     */
    @Override
    public final void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The list shows specialKeys in their order, so a clicked position indexes the same list
        // again in onListItemClick.
        this.setListAdapter(new ArrayAdapter<>(this, R.layout.listitem, specialKeys));
    }

    /**
     * Send the chosen key back to the main activity and finish
     */
    @Override
    public final void onListItemClick(final ListView l, final View v, final int position, final long id) {
        final Package pkg = this.getClass().getPackage();

        // The key's name itself is returned, for example "RUN_STOP", under this package's name
        // plus ".selectedKey".
        this.setResult(Activity.RESULT_OK, new Intent().putExtra(pkg.getName() + ".selectedKey", (String) specialKeys.get(position)));
        this.finish();
    }
}
