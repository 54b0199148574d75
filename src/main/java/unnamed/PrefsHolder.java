/*
 * Ties an activity to its AppPrefs; prefs stays null until something assigns it.
 */
package unnamed;

import de.peldatec.common.android.ActivityExt;

/**
 * Holds an activity's preferences, created on first access by ActivityExt.getAppPrefs.
 */
public final class PrefsHolder {
    public final ActivityExt activity;
    public AppPrefs prefs;

    public PrefsHolder(ActivityExt activity) {
        this.activity = activity;
    }
}
