/*
 * Binder stub answering transactions for a native app-install ad interface, whose name is passed
 * to the super constructor. dispatchTransaction maps each transaction code to one operation: most
 * read a value from the NativeAd, while codes 2, 12, 14, 15 and 16 act on the NativeAdCallback.
 * Handled codes write a no-exception header to reply, then any result, and return true. Unknown
 * codes write nothing and return false.
 */
package unnamed;

import android.os.Bundle;
import android.os.IInterface;
import android.os.Parcel;

import java.util.List;

public final class NativeAppInstallAdStub extends StubBase implements IInterface {
    public final NativeAdCallback callback;
    public final NativeAd ad;
    /**
     * Caller-supplied string returned for code 19; it is separate from the interface name given to
     * super.
     */
    public final String descriptor;

    public NativeAppInstallAdStub(String descriptor, NativeAdCallback nativeAdCallback, NativeAd nativeAd) {
        super("com.google.android.gms.ads.internal.formats.client.INativeAppInstallAd");
        this.descriptor = descriptor;
        this.callback = nativeAdCallback;
        this.ad = nativeAd;
    }

    @Override
    public final boolean dispatchTransaction(int code, Parcel data, Parcel reply) {
        NativeAdCallback nativeAdCallback = this.callback;
        NativeAd nativeAd = this.ad;
        switch (code) {
            // The callback is wrapped in an AdRequestParams and sent back as a parcelable.
            case 2:
                AdRequestParams wrapper = new AdRequestParams(nativeAdCallback);
                // The header goes first because the reading side checks for an exception before it
                // reads the payload.
                reply.writeNoException();
                ParcelUtils.writeParcelable(reply, wrapper);
                return true;
            case 3:
                String headline = nativeAd.getHeadline();
                reply.writeNoException();
                reply.writeString(headline);
                return true;
            case 4:
                List images;
                // Direct field reads of the ad hold the NativeAd monitor, whereas getter calls
                // such as getHeadline or getBody are made without taking it here.
                synchronized (nativeAd) {
                    images = nativeAd.images;
                }
                reply.writeNoException();
                reply.writeList(images);
                return true;
            case 5:
                String body = nativeAd.getBody();
                reply.writeNoException();
                reply.writeString(body);
                return true;
            case 6:
                AdImage icon;
                synchronized (nativeAd) {
                    icon = nativeAd.icon;
                }
                reply.writeNoException();
                ParcelUtils.writeParcelable(reply, icon);
                return true;
            case 7:
                String callToAction = nativeAd.getCallToAction();
                reply.writeNoException();
                reply.writeString(callToAction);
                return true;
            case 8:
                double starRating;
                synchronized (nativeAd) {
                    starRating = nativeAd.starRating;
                }
                reply.writeNoException();
                reply.writeDouble(starRating);
                return true;
            case 9:
                String store;
                synchronized (nativeAd) {
                    store = nativeAd.getStringValue("store");
                }
                reply.writeNoException();
                reply.writeString(store);
                return true;
            case 10:
                String price;
                synchronized (nativeAd) {
                    price = nativeAd.getStringValue("price");
                }
                reply.writeNoException();
                reply.writeString(price);
                return true;
            case 11:
                Bundle extras = nativeAd.getExtras();
                reply.writeNoException();
                ParcelUtils.writeBundle(reply, extras);
                return true;
            case 12:
                // Destroys through the callback and returns only the header, with no payload.
                nativeAdCallback.destroy();
                reply.writeNoException();
                return true;
            case 13:
                AdSignalProvider signalProvider = nativeAd.getSignalProvider();
                reply.writeNoException();
                ParcelUtils.writeParcelable(reply, signalProvider);
                return true;
            case 14:
                // The Bundle arguments for codes 14, 15 and 16 are read in the same way, and
                // enforceNoDataAvail runs on the incoming data before the callback acts.
                Bundle clickExtras = (Bundle) ParcelUtils.readParcelable(data, Bundle.CREATOR);
                ParcelUtils.enforceNoDataAvail(data);
                // performClick and reportTouchEvent are called while holding the callback's
                // monitor; recordImpression for code 15 is called without it.
                synchronized (nativeAdCallback) {
                    nativeAdCallback.handler.performClick(clickExtras);
                }
                reply.writeNoException();
                return true;
            case 15:
                Bundle impressionExtras = (Bundle) ParcelUtils.readParcelable(data, Bundle.CREATOR);
                ParcelUtils.enforceNoDataAvail(data);
                boolean recorded = nativeAdCallback.recordImpression(impressionExtras);
                reply.writeNoException();
                // The boolean is sent as an int: 1 when recordImpression returned true, otherwise
                // 0.
                reply.writeInt(recorded ? 1 : 0);
                return true;
            case 16:
                Bundle touchExtras = (Bundle) ParcelUtils.readParcelable(data, Bundle.CREATOR);
                ParcelUtils.enforceNoDataAvail(data);
                synchronized (nativeAdCallback) {
                    nativeAdCallback.handler.reportTouchEvent(touchExtras);
                }
                reply.writeNoException();
                return true;
            case 17:
                AdAttributionInfo attributionInfo = nativeAd.getAttributionInfo();
                reply.writeNoException();
                ParcelUtils.writeParcelable(reply, attributionInfo);
                return true;
            case 18:
                AdRequestContext requestContext;
                synchronized (nativeAd) {
                    requestContext = nativeAd.requestContext;
                }
                reply.writeNoException();
                ParcelUtils.writeParcelable(reply, requestContext);
                return true;
            case 19:
                // Returns the constructor's descriptor field, not the interface name used for
                // super.
                String descriptor = this.descriptor;
                reply.writeNoException();
                reply.writeString(descriptor);
                return true;
            default:
                return false;
        }
    }
}
