/*
 * Receives binder transactions for the app open callback and forwards each one to the callback
 * proxy held by the listener, which is cast to AdCallbackProxy on every call. Code 2 signals a
 * load, code 3 reads an error message, and code 4 reads a typed zze object and passes it on
 * through onAppOpenAdLoaded. Any other code returns false, so the base binder can handle it.
 */
package unnamed;

import android.os.Parcel;

import com.google.android.gms.ads.internal.client.zze;

/** Binder stub for the app open callback. */
public final class AppOpenCallbackStub extends TransactionBinder implements
        AppOpenAdListener {

    /**
     * Its callbackProxy field is read and cast to AdCallbackProxy on every transaction, so it must
     * hold an AdCallbackProxy whenever a call arrives.
     */
    public final Listener2 listener;


    public AppOpenCallbackStub(Listener2 listener) {
        // This descriptor string is passed to the superclass for the interface.
        super("com.google.android.gms.ads.internal.mediation.client.rtb.IAppOpenCallback");
        this.listener = listener;
    }

    @Override
    public final boolean onTransact(int code, Parcel parcel, Parcel reply) {
        switch (code) {
            case 2:
                ((AdCallbackProxy) listener.callbackProxy).onLoaded();
                reply.writeNoException();
                break;
            case 3:
                String errorMessage = parcel.readString();
                // The parcel must be fully consumed before the proxy is called.
                ParcelHelper.checkConsumed(parcel);
                ((AdCallbackProxy) listener.callbackProxy).onLoadFailed(errorMessage,
                        0);
                reply.writeNoException();
                break;
            case 4:
                zze adData = (zze) ParcelHelper.readTypedObject(parcel, zze.CREATOR);
                ParcelHelper.checkConsumed(parcel);
                onAppOpenAdLoaded(adData);
                reply.writeNoException();
                break;
            default:
                return false;
        }
        // Returning true marks the code as handled, after the reply already holds the no-exception
        // header.
        return true;
    }

    @Override
    public final void onAppOpenAdLoaded(zze adData) {
        ((AdCallbackProxy) listener.callbackProxy).onLoadError(adData);
    }
}
