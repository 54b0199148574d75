/*
 * Shows the file names passed in the launching Intent and returns the one the user picks to the
 * caller. onCreate fills fileNames from the files extra and binds them to the list. A click reads
 * the load type and run-after-load controls, puts them with the chosen name in a result Intent
 * under the public keys, and closes the dialog.
 */
package de.peldatec.c64.android;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.RadioGroup;

import de.peldatec.common.android.ui.ListActivityExt;

import java.util.ArrayList;
import java.util.List;

/**
 * Dialog to let the user select a file to load
 */
public class LoadFileDialog extends ListActivityExt {

    // keys for values we pass with the Intent
    public final static String loadTypeKey = LoadFileDialog.class.getPackage().getName() + ".loadType", runAfterLoadingKey = LoadFileDialog.class.getPackage().getName() + ".runAfterLoading", selectedFileKey = LoadFileDialog.class.getPackage().getName() + ".selectedFile", filesKey = LoadFileDialog.class.getPackage().getName() + ".files";
    // list content
    public final ArrayList fileNames = new ArrayList();

    /**
     * Called when the activity is first created.
     */
    @Override
    public final void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // set the layout
        this.setContentView(R.layout.loadfiledialog);
        // get the list of files to show
        if (this.getIntent().getExtras() != null) {
            // The extra is read as a List, and its entries are shown in the order given.
            this.fileNames.addAll((List) this.getIntent().getExtras().get(filesKey));
        }
        this.setListAdapter(new ArrayAdapter<>(this, R.layout.listitem, this.fileNames));
    }

    @Override
    public final void onListItemClick(final ListView l, final View v, final int position, final long id) {
        // True only when the fastLoad button is the checked one; with no button checked the id is
        // -1, so this is false.
        final boolean isFastLoad = ((RadioGroup) this.findViewById(this.getResources().getIdentifier("loadType", "id", this.getPackageName()))).getCheckedRadioButtonId() == this.getResources().getIdentifier("fastLoad", "id", this.getPackageName());
        final boolean isRunAfterLoading = ((CheckBox) this.findViewById(this.getResources().getIdentifier("runAfterLoad", "id", this.getPackageName()))).isChecked();

        // The position indexes fileNames, the same list the adapter shows, so it names the clicked
        // row.
        this.setResult(Activity.RESULT_OK, new Intent().putExtra(loadTypeKey, isFastLoad).putExtra(selectedFileKey, (String) this.fileNames.get(position)).putExtra(runAfterLoadingKey, isRunAfterLoading));
        this.finish();
    }
}
