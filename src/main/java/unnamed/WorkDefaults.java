/*
 * Holds a log tag and a one-hour interval for unfinished-work handling.
 */
package unnamed;

import java.util.concurrent.TimeUnit;

public abstract class WorkDefaults {

    public static final String TAG = "WM-UnfinishedWorkListener";

    /**
     * 60 minutes is 3,600,000 ms, which fits in an int.
     */
    public static final int INTERVAL_MS = (int) TimeUnit.MINUTES.toMillis(60);
}
