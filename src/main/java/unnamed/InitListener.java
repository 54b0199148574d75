/*
 * Forwards the ads SDK's initialization callback to the lite activity's onAdsInitialized.
 */
package unnamed;

import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;

import de.peldatec.c64.android.free.AndroidC64Lite;

/**
 * Tells the lite activity that the ads SDK has started (AppStartRunnable kind 0).
 */
public final class InitListener implements OnInitializationCompleteListener {
    public final AndroidC64Lite activity;

    public InitListener(AndroidC64Lite activity) {
        this.activity = activity;
    }

    @Override
    public final void onInitializationComplete(InitializationStatus status) {
        // The status is not inspected, so the activity is told of completion whatever each adapter
        // reported.
        this.activity.onAdsInitialized();
    }
}
