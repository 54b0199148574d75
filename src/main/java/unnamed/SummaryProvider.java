package unnamed;

import androidx.preference.Preference;

/**
 * Supplies the summary text shown for a Preference, chosen per preference.
 */
public interface SummaryProvider {

  /**
   * Returns a summary to be displayed for the preference.
   *
   * @param preference The Preference for which this provider is associated with
   * @return the summary to be displayed
   */
  CharSequence provideSummary(Preference preference);
}
