/*
 * Builds a native ad loader by getting a builder binder from the shared client factory through a
 * LoaderBuilderTask. Options are forwarded to that binder, and build asks it for the loader
 * itself. Remote failures never reach the caller: building falls back to a local loader, and
 * setting options only logs a warning.
 */
package unnamed;

import android.content.Context;
import android.os.RemoteException;

import com.google.android.gms.ads.internal.client.zzfw;
import com.google.android.gms.internal.ads.zzbmv;

public final class AdLoaderBuilder {
    public final LoaderBuilderBinder builderDelegate;
    public final Context context;

    public AdLoaderBuilder(Context context, String adUnitId) {
        Checks.checkNotNull(context, "context cannot be null");
        ClientFactory clientFactory = MobileAdsContext.instance.clientFactory;
        MediationAdapterFactory adapterFactory = new MediationAdapterFactory();
        clientFactory.getClass();
        // The task creates the binder with the context, ad unit id and a new adapter factory; the
        // result is cast to LoaderBuilderBinder.
        LoaderBuilderBinder builder = (LoaderBuilderBinder) new LoaderBuilderTask(clientFactory, context, adUnitId, adapterFactory).create(context, false);
        this.context = context;
        this.builderDelegate = builder;
    }

    public final AdLoaderHandle build() {
        Context context = this.context;
        try {
            // The context kept at construction is paired with the remote loader in the handle.
            return new AdLoaderHandle(context, this.builderDelegate.build());
        } catch (RemoteException e) {
            AdLogger.logError("Failed to build AdLoader.", e);
            // Callers always get a handle, which wraps a local fallback loader when the remote
            // build fails.
            return new AdLoaderHandle(context, new FallbackLoaderBinder(new FallbackLoader()));
        }
    }

    public final void setNativeAdOptions(NativeAdSettings options) {
        try {
            VideoSettings videoOptions;
            // Copies each option field into the parcelable; clickDirection is shifted down by one,
            // so 1 becomes 0, and videoOptions is wrapped only when present.
            this.builderDelegate.setNativeAdOptions(new zzbmv(4, options.returnUrlsForImageAssets, -1, options.requestMultipleImages, options.adChoicesPlacement, (videoOptions = options.videoOptions) != null ? new zzfw(videoOptions) : null, options.customMuteThisAdRequested, options.mediaAspectRatio, options.swipeGestureDirection, options.customClickGestureEnabled, options.clickDirection - 1));
        } catch (RemoteException e) {
            // On failure the options are not applied and building can still go ahead.
            AdLogger.logWarning("Failed to specify native ad options", e);
        }
    }

}
