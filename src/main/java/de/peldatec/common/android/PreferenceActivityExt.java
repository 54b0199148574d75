/*
 * Hosts a PreferenceFragment in the activity's content area. The fragment points its
 * PreferenceManager at the shared preferences file named by the activity's AppNameProvider. setup
 * then loads the "preferences" XML screen into it only once. An activity using this must implement
 * AppNameProvider.
 */
package de.peldatec.common.android;

import android.os.Bundle;

import androidx.preference.PreferenceFragmentCompat;

import unnamed.AppNameProvider;

/**
 * Activity showing the app's preference screen (the XML resource "preferences") in a fragment.
 * The preferences are stored where ActivityExt.getAppPrefs reads them.
 */
public abstract class PreferenceActivityExt extends ActivityExt {

    /**
     * the fragment holding the preference screen
     */
    public PreferenceFragment preferenceFragment;

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // a recreated activity gets its fragment back from the fragment manager
        this.preferenceFragment = (PreferenceFragment) getSupportFragmentManager().findFragmentById(android.R.id.content);
        // commitNow attaches the fragment before onCreate returns, so preferenceFragment is usable
        // by a subclass right after super.onCreate.
        if (this.preferenceFragment == null) {
            this.preferenceFragment = new PreferenceFragment();
            getSupportFragmentManager().beginTransaction().replace(android.R.id.content, this.preferenceFragment).commitNow();
        }
    }

    /**
     * Fragment showing the preferences of the app
     */
    public static class PreferenceFragment extends PreferenceFragmentCompat {

        /**
         * The file name is set when the fragment is created, before setup loads the screen, so the
         * preferences are read from and written to that file. The cast fails unless the activity
         * implements AppNameProvider.
         */
        @Override
        public void onCreatePreferences(final Bundle savedInstanceState, final String rootKey) {
            // the preferences file is named after the application class, see ActivityExt.getAppPrefs
            getPreferenceManager().setSharedPreferencesName(((AppNameProvider) requireActivity()).getApplicationClassName());
        }

        /**
         * Load the preference screen. onPostInit runs after every start, the screen is loaded once.
         */
        public void setup() {
            // The screen stays null until the first load; the check keeps later calls from adding
            // the same preferences again.
            if (getPreferenceScreen() == null) {
                addPreferencesFromResource(ActivityExt.getResourceId(requireContext(), "preferences", "xml"));
            }
        }
    }
}
