package unnamed;

import com.google.android.gms.ads.MobileAds;

import de.peldatec.c64.android.free.AndroidC64Lite;

/**
 * Start-up tasks of the lite app: kind 0 starts the ads SDK (the activity hears back through
 * onAdsInitialized), any other kind runs the deferred start-up (runDeferred). (The SDK internals
 * that were inlined into kind 0 stand in AppStartRunnableLibraryPart.java, out of the build.)
 */
public final class AppStartRunnable implements Runnable {
    public final byte kind;
    public final AndroidC64Lite target;

    public AppStartRunnable(AndroidC64Lite activity, byte kind) {
        this.kind = kind;
        this.target = activity;
    }

    @Override
    public final void run() {
        AndroidC64Lite activity = this.target;
        switch (this.kind) {
            case 0:
                MobileAds.initialize(activity, new InitListener(activity));
                return;
            default:
                activity.runDeferred();
                return;
        }
    }
}
