package de.peldatec.common.game.android;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.widget.Button;
import android.widget.TextView;

import de.peldatec.common.android.ActivityExt;

import java.util.Arrays;
import java.util.Hashtable;
import java.util.Vector;

import unnamed.SkipButtonListener;

/**
 * Asks for one key per button name passed in the intent, in order, and returns the key-to-name map
 * to the caller once every name has a key.
 */
public class ButtonAssignmentDialog extends ActivityExt {

    public static final int START_INDEX = 0;
    public final Vector buttonNames = new Vector();
    /**
     * Maps key codes (boxed Integer) to button names; a key code appears at most once, because
     * onKeyDown refuses codes already present.
     */
    public final Hashtable assignments = new Hashtable();
    public int currentIndex = ButtonAssignmentDialog.START_INDEX;
    public String errorMessage = null;

    /**
     * Advance to the next button in the list of buttons
     */
    public final synchronized void advance() {
        currentIndex++;
        errorMessage = null;

        // Past the last name the result is delivered instead, so showCurrentButton is never
        // reached here with an index out of range.
        if (currentIndex < buttonNames.size()) {
            showCurrentButton();
        }
        else {
            // all buttons have been assigned, we give the result back to the calling activity now
            Package pkg = getClass().getPackage();

            // The caller must read the map under this same package-based key.
            setResult(RESULT_OK, new Intent().putExtra(pkg.getName() + ".buttonAssignments", assignments));
            finish();
        }
    }

    /**
     * Show the currently selected button name
     */
    public final void showCurrentButton() {
        // first select the button name to show
        final String buttonName = (String) buttonNames.elementAt(currentIndex);
        final String lowerName = buttonName.toLowerCase();
        // the resource key only keeps the letters and underscores of the button name
        final StringBuilder resourceKey = new StringBuilder("btn_");

        for (int i = 0; i < lowerName.length(); i++) {
            final char c = lowerName.charAt(i);

            // Example: "Fire 1" becomes "btn_fire"; the space and the digit are dropped.
            if (Character.isLetter(c) || c == '_') {
                resourceKey.append(c);
            }
        }

        final String key = resourceKey.toString();
        // Falls back to the raw button name when no localized string exists.
        final String label = hasStringResource(this, key) ? getResourceString(this, key) : buttonName;

        TextView text = (TextView) findViewById(ActivityExt.getResourceId(this, "buttonText", "id"));

        text.setText(label);

        // show a possible error message
        text = (TextView) findViewById(ActivityExt.getResourceId(this, "errorText", "id"));
        // The error text view is optional in the layout.
        if (text != null) {
            text.setText(errorMessage != null ? errorMessage : "");
        }
        findViewById(ActivityExt.getResourceId(this, "buttonAssignment", "id")).requestLayout();
    }

    @Override
    public final void onCreate(Bundle icicle) {
        super.onCreate(icicle);

        // get the parameters
        Package pkg = getClass().getPackage();
        // The caller must supply this extra; Arrays.asList throws on a null array.
        String[] buttons = getIntent().getStringArrayExtra(pkg.getName() + ".buttons");

        this.buttonNames.addAll(Arrays.asList(buttons));

        setContentView(ActivityExt.getResourceId(this, "buttonassignmentdialog", "layout"));

        // tie the skip button to a listener that will skip the current button
        Button button = (Button) findViewById(ActivityExt.getResourceId(this, "skip", "id"));

        button.setOnClickListener(new SkipButtonListener(this, (byte) 0));
        showCurrentButton();
    }

    @Override
    public final boolean onKeyDown(int keyCode, KeyEvent keyEvent) {
        // Same monitor as advance, so the index and the map cannot change between the check and
        // the assignment.
        synchronized (this) {
            // did the user press a button?
            if (currentIndex < buttonNames.size()) {
                // A key already in use shows an error and keeps the same button current; Menu and
                // Back are never assigned.
                if (assignments.containsKey(keyCode)) {
                    // this button is already assigned to some action
                    errorMessage = getResourceString(this, "msg_keyAlreadyInUse");
                    showCurrentButton();
                } else if (keyCode != KeyEvent.KEYCODE_MENU && keyCode != KeyEvent.KEYCODE_BACK) {
                    // assign the button
                    assignments.put(keyCode, (String) buttonNames.elementAt(currentIndex));
                    advance();
                }
            }
        }

        // Consumed only if the key is now mapped; other keys, including Back, get default
        // handling.
        return assignments.containsKey(keyCode) || super.onKeyDown(keyCode, keyEvent);
    }
}
