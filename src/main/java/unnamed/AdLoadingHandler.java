/*
 * Decides whether an ad load request can be handled and, if so, runs the load off the caller's
 * path on the given executor. canLoad checks only that the context carries payload content. load
 * chains a LoadCallable, which receives this handler together with the context and request, after
 * ImmediateFuture.EMPTY, then attaches a completion listener. The constructor's collaborators sit
 * in public final fields.
 */
package unnamed;

import com.google.android.gms.ads.internal.util.client.VersionInfoParcel;

import java.util.concurrent.Executor;

public final class AdLoadingHandler implements AdLoadStrategy {

    public final ClientContext clientContext;
    public final Executor executor;
    public final RequestBuilder requestBuilder;
    public final ResponseParser responseParser;
    public final VersionInfoParcel versionInfo;
    public final SignalCollector signalCollector;
    public final boolean enabled;
    public final EventLogger eventLogger;
    public final Factory loaderSettings;
    public final Config fetchConfig;

    public AdLoadingHandler(ClientContext clientContext, Executor executor, RequestBuilder requestBuilder, ResponseParser responseParser, VersionInfoParcel versionInfo,
                            SignalCollector signalCollector, EventLogger eventLogger, Factory loaderSettings, Config fetchConfig) {
        this.clientContext = clientContext;
        this.executor = executor;
        this.requestBuilder = requestBuilder;
        this.responseParser = responseParser;
        this.versionInfo = versionInfo;
        this.signalCollector = signalCollector;
        Key2 key = Keys.LOADER_ENABLED;
        // Read once when the handler is built, so later changes to the store do not affect this
        // instance; the value is unboxed, so the key must map to a non-null Boolean.
        this.enabled = (Boolean) Settings.instance.store.get(key);
        this.eventLogger = eventLogger;
        this.loaderSettings = loaderSettings;
        this.fetchConfig = fetchConfig;
    }

    @Override
    public final boolean canLoad(Request request, Context3 context) {
        // True only when both the payload and its content are present; the request is not
        // inspected.
        return (context.payload == null || context.payload.content == null) ? false : true;
    }

    @Override
    public final GameStateFuture load(Request request, Context3 context) {
        // The callable gets a fresh SignalBuilder, and the future returned to the caller is this
        // chain's result.
        PendingFuture future = FutureUtils.chain(ImmediateFuture.EMPTY, new LoadCallable(this, context, request, new SignalBuilder((byte) 0), (byte) 4), this.executor);
        // The listener runs on the same executor once the returned future completes.
        future.addListener(new CompletionListener((byte) 5), this.executor);
        return future;
    }
}
