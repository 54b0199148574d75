/*
 * Starts and runs ad loads through a mediation adapter, with kind choosing between two flows.
 * startLoad builds an AdLoadingComponent for the request, registers an AdapterRunnable on its
 * adapter-listener task and wires the listener's callback proxy to the component, then returns the
 * component's result. load then calls the adapter delegate. Kind 0 loads right away with a
 * callback. Other kinds first initialize an uninitialized adapter, storing a follow-up task in the
 * callback proxy. Load failures are logged rather than thrown, while initialize failures are
 * thrown.
 */
package unnamed;

import android.content.Context;

import com.google.android.gms.ads.internal.client.zzm;

import java.util.concurrent.Executor;

import org.json.JSONObject;

/**
 * Loads ads from an mediation ad adapter
 */
public final class AdapterAdLoader implements Handler2 {
  /**
   * Chooses the flow in load and startLoad: 0 takes the direct callback path, and any other value
   * takes the initialize-then-load path.
   */
  public final byte kind;
  public final Context context;
  public final Executor executor;
  public final AdLoaderComponent factory;

  public AdapterAdLoader(Context context, Executor executor, AdLoaderComponent adLoaderComponent, byte kind) {
    this.kind = kind;
    this.context = context;
    this.executor = executor;
    this.factory = adLoaderComponent;
  }

  /**
   * Any Throwable from the delegate is wrapped in TaskException, and the outer catch then logs it
   * with the adapter name instead of passing it back to the caller.
   */
  public static final void loadFromAdapter(Request request, Context3 adSignal, Listener2 listener) {
    try {
      final ResponseData adLoader = (ResponseData) listener.adapter;
      final zzm adRequest = ((AdRequestInfo) request.requestContext.params).adRequest;
      final String params = adSignal.params.toString();
      try {
        adLoader.delegate.loadAd(adRequest, params);
      } catch (Throwable e) {
        throw new TaskException(e);
      }
    } catch (Exception e) {
      AdLog.error("Fail to load ad from adapter ".concat(String.valueOf(listener.adapterName)), e);
    }
  }

  @Override
  public void load(Request request, Context3 adSignal, Listener2 listener) throws TaskException {
    switch (this.kind) {
      case 0: {
        final JSONObject params = adSignal.params;
        final AdapterCallback adapterCallback = listener.callback;
        final Context context = this.context;

        try {
          final AdRequestInfo adRequestInfo = (AdRequestInfo) request.requestContext.params;
          final AdFormatConfig adConfig = adRequestInfo.adConfig;
          final zzm adRequest = adRequestInfo.adRequest;

          // Format type 3 selects the delegate's alternate load call, and every other type uses
          // the regular one. Both receive the same request, the serialized params and the callback
          // cast to LoadCallback.
          if (adConfig.type == 3) {
            final ResponseData adLoader = (ResponseData) listener.adapter;
            final String paramsString = params.toString();
            final LoadCallback callback = (LoadCallback) adapterCallback;
            try {
              adLoader.delegate.loadAlternateAdWithCallback(new AdRequestParams(context), adRequest, paramsString, callback);
            } catch (Throwable e) {
              throw new TaskException(e);
            }
          } else {
            final ResponseData adLoader = (ResponseData) listener.adapter;
            final String paramsString = params.toString();
            final LoadCallback callback = (LoadCallback) adapterCallback;
            try {
              adLoader.delegate.loadAdWithCallback(new AdRequestParams(context), adRequest, paramsString, callback);
            } catch (Throwable e) {
              throw new TaskException(e);
            }
          }
        } catch (Exception e) {
          // Wrapped delegate failures and cast errors from the block above end here and are only
          // logged.
          AdLog.error("Fail to load ad from adapter ".concat(String.valueOf(listener.adapterName)), e);
        }
      }
      break;
      default: {
        final ResponseData adLoader = (ResponseData) listener.adapter;
        // An uninitialized adapter is initialized instead of loaded, while an initialized one
        // loads through loadFromAdapter. Unlike that path, a failure from initialize here leaves
        // as TaskException, and the casts sit outside any try.
        if (!adLoader.isInitialized()) {
          // store the pending task in the listener proxy before initializing the adapter
          final AdLoadTask task = new AdLoadTask(this, request, adSignal, listener, (byte) 5, false);
          final AdapterCallback callback = listener.callback;
          final ListenerProxy callbackProxy = (ListenerProxy) callback;
          // Takes the same proxy lock that startLoad holds when it sets loadListener, so writes to
          // the proxy's fields are serialized.
          synchronized (callbackProxy) {
            callbackProxy.pendingTask = task;
          }
          final Context context = this.context;
          final AdRequestInfo adRequestInfo = (AdRequestInfo) request.requestContext.params;
          final InitializationCallback initializationCallback = (InitializationCallback) callback;
          final String params = adSignal.params.toString();
          final zzm adRequest = adRequestInfo.adRequest;
          try {
            adLoader.delegate.initialize(new AdRequestParams(context), adRequest, initializationCallback, params);
          } catch (Throwable e) {
            throw new TaskException(e);
          }
        } else {
          loadFromAdapter(request, adSignal, listener);
        }
      }
      break;
    }
  }

  @Override
  public Object startLoad(Request request, Context3 adSignal, Listener2 listener) {
    switch (this.kind) {
      case 0: {
        // Builds the component from the factory's app and ad components, a log-event builder and a
        // callback wrapping AdapterAction. The proxy then gets the component's event listener as
        // its delegate, so events that reach the proxy go to this component.
        final LogEventBuilder info = new LogEventBuilder(request, adSignal, listener.adapterName);
        final CallbackWrapper adCallback =
            new CallbackWrapper(new AdapterAction(this, listener, adSignal, (byte) 1), null, (byte) 0);
        final AdLoadingComponent component =
            new AdLoadingComponent(factory.appComponent, factory.adComponent, info, adCallback);

        final ListenableTask adapterListener = (AdapterListenerTask) component.adapterListenerProvider.get();
        adapterListener.addListener(new AdapterRunnable((ResponseData) listener.adapter, (byte) 0), executor);
        ((AdCallbackProxy) listener.callback).setDelegate((AdEventListener) component.adEventListenerProvider.get());
        return component.getResult();
      }
      default: {
        // Uses the same component setup but with DispatchingAction. Instead of a delegate, a
        // ForwardingLoadListener over the view, state, event and reward dispatchers is placed in
        // the proxy under its lock.
        final LogEventBuilder info = new LogEventBuilder(request, adSignal, listener.adapterName);
        final CallbackWrapper adCallback =
            new CallbackWrapper(new DispatchingAction(this, listener, adSignal, (byte) 19), null, (byte) 0);
        final AdLoadingComponent component =
            new AdLoadingComponent(factory.appComponent, factory.adComponent, info, adCallback);

        final ListenableTask adapterListener = (AdapterListenerTask) component.adapterListenerProvider.get();
        adapterListener.addListener(new AdapterRunnable((ResponseData) listener.adapter, (byte) 0), executor);
        final AdEventDispatcher eventDispatcher = (AdEventDispatcher) component.eventDispatcherProvider.get();
        final AdStateDispatcher stateDispatcher = (AdStateDispatcher) component.stateDispatcherProvider.get();
        final AdViewDispatcher viewDispatcher = (AdViewDispatcher) component.viewDispatcherProvider.get();
        final AdRewardDispatcher rewardDispatcher = (AdRewardDispatcher) component.rewardDispatcherProvider.get();
        final ListenerProxy callbackProxy = (ListenerProxy) listener.callback;
        final ForwardingLoadListener loadListener =
            new ForwardingLoadListener(this, viewDispatcher, stateDispatcher, eventDispatcher, rewardDispatcher);
        synchronized (callbackProxy) {
          callbackProxy.loadListener = loadListener;
        }
        return component.getResult();
      }
    }
  }
}
