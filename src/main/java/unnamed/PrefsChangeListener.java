/*
 * Keeps a PrefsHolder and gives the change callback an empty body, so writing a preference
 * triggers nothing here.
 */
package unnamed;

import android.content.SharedPreferences;

/**
 * Listens to changes of the preferences held by a PrefsHolder. Nothing reacts to single changes:
 * the settings dialog's result applies all settings at once.
 */
public final class PrefsChangeListener implements SharedPreferences.OnSharedPreferenceChangeListener {
    public final PrefsHolder holder;

    public PrefsChangeListener(PrefsHolder holder) {
        this.holder = holder;
    }

    @Override
    public final void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
    }
}
