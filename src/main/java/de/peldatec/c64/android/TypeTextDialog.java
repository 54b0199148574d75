package de.peldatec.c64.android;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;

import de.peldatec.common.android.ui.ListActivityExt;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Allow the user to type in some text which is then sent to the emulated computer
 */
public class TypeTextDialog extends ListActivityExt {

    // list content
    public final static List presetTexts = Arrays.asList(new String[]{
            "LOAD \"$\",8",
            "LIST",
            "RUN",
            "LOAD \"*\",8,1"
    });
    // previously typed in texts
    public final ArrayList oldTexts = new ArrayList();

    /**
     * Send the user text back to the main activity and finish
     *
     * @param textToType the text to type
     */
    public final void finishWithText(final String textToType) {
        final Package pkg = this.getClass().getPackage();

        // The result extra key is the package name plus ".typedText".
        this.setResult(Activity.RESULT_OK, new Intent().putExtra(pkg.getName() + ".typedText", textToType));
        this.finish();
    }

    /**
     * Called when the activity is first created.
     */
    @Override
    public final void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // set the layout
        this.setContentView(R.layout.typetextdialog);

        final Package pkg = this.getClass().getPackage();
        final Bundle extras = this.getIntent().getExtras();

        if (extras != null) {
            // Old texts arrive as a string list under the package name plus ".oldTexts". If the
            // list is missing, only the presets are shown.
            final ArrayList<String> oldTexts = extras.getStringArrayList(pkg.getName() + ".oldTexts");

            if (oldTexts != null) {
                this.oldTexts.addAll(oldTexts);
            }
        }
        // Previous texts come first in their order, and presets missing from them are appended, so
        // no preset appears twice. Duplicates among the old texts stay.
        for (final String presetText : (List<String>) presetTexts) {
            if (!this.oldTexts.contains(presetText)) {
                this.oldTexts.add(presetText);
            }
        }
        this.setListAdapter(new ArrayAdapter<>(this, R.layout.listitem, this.oldTexts));
        // Posting the focus request delays it until the view is attached and laid out.
        final EditText editText = (EditText) this.findViewById(R.id.typedtext);

        // move the focus to the text edit box once the view is ready
        editText.post(editText::requestFocus);

        // set handler for ok button
        ((Button) this.findViewById(R.id.ok)).setOnClickListener(view -> this.finishWithText(editText.getText().toString()));
        // set handler for ok + enter button
        ((Button) this.findViewById(R.id.okEnter)).setOnClickListener(view -> this.finishWithText(editText.getText().toString() + "\n"));
    }

    /**
     * Choosing an entry only fills the edit box. The dialog stays open so the text can be edited
     * before sending.
     */
    @Override
    public final void onListItemClick(final ListView l, final View v, final int position, final long id) {
        ((EditText) this.findViewById(this.getResources().getIdentifier("typedtext", "id", this.getPackageName()))).setText((CharSequence) this.oldTexts.get(position));
    }
}
