/*
 * Wraps one SharedPreferences: integers are read whether stored as ints or as text, and written
 * back as ints.
 */
package unnamed;

import android.content.SharedPreferences;

/**
 * The app's preferences. Integers may be stored as strings too, since list preferences save their
 * values as text.
 */
public final class AppPrefs {
    public final SharedPreferences preferences;

    public AppPrefs(SharedPreferences preferences) {
        this.preferences = preferences;
    }

    /**
     * Read an integer, also from a string value; a missing or unreadable value gives the default.
     */
    public final int getInt(String key, int defaultValue) {
        try {
            // A value saved as a string makes getInt throw ClassCastException, which leads to
            // parsing the text.
            return this.preferences.getInt(key, defaultValue);
        } catch (final ClassCastException e) {
            try {
                // Spaces are trimmed, so " 3 " reads 3; text such as "abc" fails to parse and
                // gives the default.
                return Integer.parseInt(this.preferences.getString(key, Integer.toString(defaultValue)).trim());
            } catch (final RuntimeException e2) {
                return defaultValue;
            }
        }
    }

    public final void putInt(String key, int value) {
        // apply writes to disk in the background; a following getInt already sees the value.
        this.preferences.edit().putInt(key, value).apply();
    }

    public final void registerOnSharedPreferenceChangeListener(SharedPreferences.OnSharedPreferenceChangeListener listener) {
        this.preferences.registerOnSharedPreferenceChangeListener(listener);
    }
}
