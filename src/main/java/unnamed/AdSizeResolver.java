/*
 * Works out the ad size and the number of ads to request, on top of a base resolver that owns the
 * response and the session. startLoading queues a LoadRunnable on the injected executor, then lets
 * the base class start its own loading. resolveAdSize uses adSize when one has been set. Otherwise
 * it reads the response: the view's live size for a first-party response, or else the first listed
 * size. getMaxAdCount checks two config flags against the response before it falls back to the
 * session's result count.
 */
package unnamed;

import android.content.Context;
import android.view.View;

import com.google.android.gms.ads.internal.client.zzr;

import java.util.concurrent.Executor;

public final class AdSizeResolver extends AdResolverBase {
  public final Context context;
  public final View adView;
  public final AdRequestParams adRequestParams;
  public final AdSizeInfo requestedSize;
  public final AdEventListener listener;
  public final AdTracker tracker;
  public final AdEventSource eventSource;
  public final ValueSupplier valueSupplier;
  /**
   * This is the only non-final field. While it is non-null it overrides the response in
   * resolveAdSize.
   */
  public zzr adSize;
  public final Executor executor;

  public AdSizeResolver(
      BaseContext baseContext,
      Context context,
      AdSizeInfo adSizeInfo,
      View adView,
      AdRequestParams adRequestParams,
      AdEventListener adEventListener,
      AdTracker adTracker,
      AdEventSource eventSource,
      ValueSupplier valueSupplier,
      Executor executor) {
    super(baseContext);

    this.context = context;
    this.adView = adView;
    this.adRequestParams = adRequestParams;
    this.requestedSize = adSizeInfo;
    this.listener = adEventListener;
    this.tracker = adTracker;
    this.eventSource = eventSource;
    this.valueSupplier = valueSupplier;
    this.executor = executor;
  }

  @Override
  public final void startLoading() {
    // The task is queued before super.startLoading() runs, so it may run on another thread while
    // the base class is still loading.
    Runnable task = new LoadRunnable(this, (byte) 26);
    executor.execute(task);
    super.startLoading();
  }

  public final AdSizeInfo resolveAdSize() {
    if (adSize != null) {
      // When B is set, the result is the fixed AdSizeInfo(-3, 0, true) and x and u are ignored.
      if (adSize.B) {
        return new AdSizeInfo(-3, 0, true);
      }
      return new AdSizeInfo(adSize.x, adSize.u, false);
    } else {
      AdResponse response = this.response;

      // The names are scanned only for firstPartyOnly responses. A name containing "FirstParty"
      // returns the view's pixel size, which is 0 by 0 before the view has been laid out.
      if (response.firstPartyOnly) {
        for (Object adName : response.adNames) {
          if (adName != null && ((String) adName).contains("FirstParty")) {
            return new AdSizeInfo(adView.getWidth(), adView.getHeight(), false);
          }
        }
      }
      // Assumes sizes has at least one entry.
      return (AdSizeInfo) response.sizes.get(0);
    }
  }

  public final int getMaxAdCount() {
    AdConfig config = AdConfig.INSTANCE;
    if ((Boolean) config.flags.get(Keys.limitFirstPartyCount)
        && response.firstPartyAllowed
        && !(Boolean) config.flags.get(Keys.keepFirstPartyCount)) {
      // Flags (true, allowed, false) give 0. Any other combination, for example
      // keepFirstPartyCount set to true, falls through to the session's count.
      return 0;
    } else {
      return ((AdResult) this.adSession.state.result).count;
    }
  }
}
