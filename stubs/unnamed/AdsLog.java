// Stand-in for the Google Mobile Ads SDK's internal log (not part of this build): writes to the
// Android log.
package unnamed;

import android.util.Log;

public final class AdsLog {
    private AdsLog() {
    }

    public static void error(String message) {
        Log.e("Ads", message);
    }
}
