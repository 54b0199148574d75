/*
 * Forwards ad lifecycle callbacks such as clicks, opens, closes, impressions, video events,
 * rewards, app events and errors to an optional MediationAdListener, and sends load outcomes to an
 * optional LoadResultListener. Every method is synchronized on the proxy, so replacing either
 * listener through setDelegate or setLoadListener cannot interleave with a callback. Each
 * forwarding method reads its listener once and does nothing when it is null, so events that
 * arrive before a listener is set are lost. A successful load completes the guard's result future
 * with null, and the failure overloads that take an error object or a message report through the
 * guard at most once.
 */
package unnamed;

import com.google.android.gms.ads.internal.client.zze;
import com.google.android.gms.internal.ads.zzcdf;

public final class AdCallbackProxy extends AdListenerStub implements ForwardingListener {

    /**
     * Target of the forwarding callbacks; while it is null those events are dropped.
     */
    public MediationAdListener delegate;

    /**
     * Receives load outcomes; its reported flag, read and written under the guard's own monitor,
     * records that a failure was already delivered.
     */
    public LoadResultListener guard;

    @Override
    public final synchronized void onAdError(zze error) {
        MediationAdListener delegate = this.delegate;
        if (delegate != null) {
            delegate.onAdError(error);
        }
    }

    @Override
    public final synchronized void setLoadListener(LoadResultListener listener) {
        this.guard = listener;
    }

    @Override
    public final synchronized void onAppEvent(String eventName, String data) {
        MediationAdListener delegate = this.delegate;
        if (delegate != null) {
            delegate.onAppEvent(eventName, data);
        }
    }

    /**
     * Custom-click events are not forwarded: the empty body makes this call a no-op even when a
     * delegate is set.
     */
    @Override
    public final synchronized void onCustomClick(CustomTemplateAd ad, String assetName) {
    }

    @Override
    public final synchronized void onLoadFailed(zze error) {
        LoadResultListener guard = this.guard;
        if (guard != null) {
            // Only the first failure is passed on.
            synchronized (guard) {
                // The test and set run under the guard's lock, so other proxies or threads that
                // share the same guard cannot both report.
                if (!guard.reported) {
                    guard.reported = true;
                    // The flag is set before fail runs, so a re-entrant failure raised from inside
                    // fail finds reported true and is ignored.
                    guard.fail(error);
                }
            }
        }
    }

    @Override
    public final synchronized void onAdClicked() {
        MediationAdListener delegate = this.delegate;
        if (delegate != null) {
            delegate.onAdClicked();
        }
    }

    @Override
    public final synchronized void onAdError(int errorCode) {
        MediationAdListener delegate = this.delegate;
        if (delegate != null) {
            delegate.onAdError(errorCode);
        }
    }

    @Override
    public final synchronized void onAdClosed() {
        MediationAdListener delegate = this.delegate;
        if (delegate != null) {
            delegate.onAdClosed();
        }
    }

    @Override
    public final synchronized void onAdMessage(String message) {
        MediationAdListener delegate = this.delegate;
        if (delegate != null) {
            delegate.onAdMessage(message);
        }
    }

    @Override
    public final synchronized void onAdOpened() {
        MediationAdListener delegate = this.delegate;
        if (delegate != null) {
            delegate.onAdOpened();
        }
    }

    @Override
    public final synchronized void onAdLoaded() {
        // The delegate hears about the load first, then the guard's future is completed; success
        // leaves the reported flag untouched.
        MediationAdListener delegate = this.delegate;
        if (delegate != null) {
            delegate.onAdLoaded();
        }
        LoadResultListener guard = this.guard;
        if (guard != null) {
            synchronized (guard) {
                ((ResultFuture) guard.result).set(null);
            }
        }
    }

    @Override
    public final synchronized void onLoadFailed(int errorCode) {
        LoadResultListener guard = this.guard;
        if (guard != null) {
            // This overload takes no lock on the guard and does not test reported here; all
            // handling is in failWithCode.
            guard.failWithCode(errorCode);
        }
    }

    @Override
    public final synchronized void onVideoPlay() {
        MediationAdListener delegate = this.delegate;
        if (delegate != null) {
            delegate.onVideoPlay();
        }
    }

    @Override
    public final synchronized void onAdLeftApplication() {
        MediationAdListener delegate = this.delegate;
        if (delegate != null) {
            delegate.onAdLeftApplication();
        }
    }

    @Override
    public final synchronized void onAdImpression() {
        MediationAdListener delegate = this.delegate;
        if (delegate != null) {
            delegate.onAdImpression();
        }
    }

    @Override
    public final synchronized void onVideoPause() {
        MediationAdListener delegate = this.delegate;
        if (delegate != null) {
            delegate.onVideoPause();
        }
    }

    @Override
    public final synchronized void onVideoEnd() {
        MediationAdListener delegate = this.delegate;
        if (delegate != null) {
            delegate.onVideoEnd();
        }
    }

    /**
     * Holding the proxy lock means a callback already running finishes with the old delegate
     * before the new one takes effect.
     */
    public final synchronized void setDelegate(MediationAdListener listener) {
        this.delegate = listener;
    }

    @Override
    public final synchronized void onRewarded(RewardData reward) {
        MediationAdListener delegate = this.delegate;
        if (delegate != null) {
            delegate.onRewarded(reward);
        }
    }

    @Override
    public final synchronized void onAdExpanded() {
        MediationAdListener delegate = this.delegate;
        if (delegate != null) {
            delegate.onAdExpanded();
        }
    }

    @Override
    public final synchronized void onVideoComplete() {
        MediationAdListener delegate = this.delegate;
        if (delegate != null) {
            delegate.onVideoComplete();
        }
    }

    @Override
    public final synchronized void onLoadFailed(String message, int errorCode) {
        LoadResultListener guard = this.guard;
        if (guard != null) {
            // Only the first failure is passed on; a missing message is looked up from the code.
            synchronized (guard) {
                if (!guard.reported) {
                    guard.reported = true;
                    // onLoadFailed(null, 3) builds an error with code 3 and the text from
                    // TaskOwner.errorMessage for the request's context, while
                    // onLoadFailed("timeout", 3) keeps "timeout"; the third field is always
                    // "undefined".
                    guard.fail(new zze(errorCode, message == null ? TaskOwner.errorMessage(((LoadRequest) guard.request).context, errorCode) : message, "undefined", null, null));
                }
            }
        }
    }

    @Override
    public final synchronized void onUserEarnedReward(zzcdf reward) {
        MediationAdListener delegate = this.delegate;
        if (delegate != null) {
            delegate.onUserEarnedReward(reward);
        }
    }

    @Override
    public final synchronized void onVideoStart() {
        MediationAdListener delegate = this.delegate;
        if (delegate != null) {
            delegate.onVideoStart();
        }
    }
}
