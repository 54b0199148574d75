/*
 * Relays ad view callbacks to a remote ad listener. Every callback except onEvent casts the stored
 * delegate to DataSource, runs Preconditions.checkMainThread, logs a debug line, then calls one
 * method on that DataSource's listener cast to AdLoadListener. A RemoteException from that call is
 * logged and swallowed, so the caller of the callback never sees the failure. onEvent skips the
 * thread check and logging and hands the event straight to DataSource.dispatchEvent.
 */
package unnamed;

import android.os.RemoteException;

import com.google.ads.mediation.AbstractAdViewAdapter;

public final class AdViewListenerAdapter extends AdsViewUtils implements AdClosedListener, AdEventListener {
    /**
     * Must be a DataSource at runtime, because every callback casts it and would throw
     * ClassCastException otherwise.
     */
    public final AdListenerDelegate delegate;

    public AdViewListenerAdapter(AbstractAdViewAdapter abstractAdViewAdapter, AdListenerDelegate adListenerDelegate) {
        this.delegate = adListenerDelegate;
    }

    @Override
    public final void onAppEvent(String eventName, String data) {
        DataSource dataSource = (DataSource) this.delegate;
        // getClass() throws NullPointerException on a null delegate, so that failure happens
        // before the thread check or any remote call.
        dataSource.getClass();
        Preconditions.checkMainThread("#008 Must be called on the main UI thread.");
        AdLog.debug("Adapter called onAppEvent.");
        try {
            ((AdLoadListener) dataSource.listener).onAppEvent(eventName, data);
        } catch (RemoteException e) {
            // Swallowing the exception keeps the failed cross-process call from propagating into
            // the ad view code.
            AdLog.error("#007 Could not call remote method.", e);
        }
    }

    /**
     * Forwards to the listener as onAdClosed.
     */
    @Override
    public final void onPause() {
        DataSource dataSource = (DataSource) this.delegate;
        dataSource.getClass();
        Preconditions.checkMainThread("#008 Must be called on the main UI thread.");
        AdLog.debug("Adapter called onAdClosed.");
        try {
            ((AdLoadListener) dataSource.listener).onAdClosed();
        } catch (RemoteException e) {
            AdLog.error("#007 Could not call remote method.", e);
        }
    }

    @Override
    public final void onEvent(AdEvent adEvent) {
        ((DataSource) this.delegate).dispatchEvent(adEvent);
    }

    /**
     * Forwards to the listener as onAdLoaded.
     */
    @Override
    public final void onStop() {
        DataSource dataSource = (DataSource) this.delegate;
        dataSource.getClass();
        Preconditions.checkMainThread("#008 Must be called on the main UI thread.");
        AdLog.debug("Adapter called onAdLoaded.");
        try {
            ((AdLoadListener) dataSource.listener).onAdLoaded();
        } catch (RemoteException e) {
            AdLog.error("#007 Could not call remote method.", e);
        }
    }

    /**
     * Forwards to the listener as onAdOpened.
     */
    @Override
    public final void onDestroy() {
        DataSource dataSource = (DataSource) this.delegate;
        dataSource.getClass();
        Preconditions.checkMainThread("#008 Must be called on the main UI thread.");
        AdLog.debug("Adapter called onAdOpened.");
        try {
            ((AdLoadListener) dataSource.listener).onAdOpened();
        } catch (RemoteException e) {
            AdLog.error("#007 Could not call remote method.", e);
        }
    }

    /**
     * Forwards to the listener as onAdClicked.
     */
    @Override
    public final void onBackPressed() {
        DataSource dataSource = (DataSource) this.delegate;
        dataSource.getClass();
        Preconditions.checkMainThread("#008 Must be called on the main UI thread.");
        AdLog.debug("Adapter called onAdClicked.");
        try {
            ((AdLoadListener) dataSource.listener).onAdClicked();
        } catch (RemoteException e) {
            AdLog.error("#007 Could not call remote method.", e);
        }
    }
}
