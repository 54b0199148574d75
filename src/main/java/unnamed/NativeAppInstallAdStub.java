package unnamed;

import android.os.Bundle;
import android.os.IInterface;
import android.os.Parcel;

import java.util.List;

public final class NativeAppInstallAdStub extends StubBase implements IInterface {
    public final NativeAdCallback callback;
    public final NativeAd ad;
    public final String descriptor;

    public NativeAppInstallAdStub(String str, NativeAdCallback nativeAdCallback, NativeAd nativeAd) {
        super("com.google.android.gms.ads.internal.formats.client.INativeAppInstallAd");
        this.descriptor = str;
        this.callback = nativeAdCallback;
        this.ad = nativeAd;
    }

    @Override
    public final boolean dispatchTransaction(int code, Parcel parcel, Parcel parcel2) {
        NativeAdCallback nativeAdCallback = this.callback;
        NativeAd nativeAd = this.ad;
        switch (code) {
            case 2:
                AdRequestParams wrapper = new AdRequestParams(nativeAdCallback);
                parcel2.writeNoException();
                ParcelUtils.writeParcelable(parcel2, wrapper);
                return true;
            case 3:
                String headline = nativeAd.getHeadline();
                parcel2.writeNoException();
                parcel2.writeString(headline);
                return true;
            case 4:
                List images;
                synchronized (nativeAd) {
                    images = nativeAd.images;
                }
                parcel2.writeNoException();
                parcel2.writeList(images);
                return true;
            case 5:
                String body = nativeAd.getBody();
                parcel2.writeNoException();
                parcel2.writeString(body);
                return true;
            case 6:
                AdImage icon;
                synchronized (nativeAd) {
                    icon = nativeAd.icon;
                }
                parcel2.writeNoException();
                ParcelUtils.writeParcelable(parcel2, icon);
                return true;
            case 7:
                String callToAction = nativeAd.getCallToAction();
                parcel2.writeNoException();
                parcel2.writeString(callToAction);
                return true;
            case 8:
                double starRating;
                synchronized (nativeAd) {
                    starRating = nativeAd.starRating;
                }
                parcel2.writeNoException();
                parcel2.writeDouble(starRating);
                return true;
            case 9:
                String store;
                synchronized (nativeAd) {
                    store = nativeAd.getStringValue("store");
                }
                parcel2.writeNoException();
                parcel2.writeString(store);
                return true;
            case 10:
                String price;
                synchronized (nativeAd) {
                    price = nativeAd.getStringValue("price");
                }
                parcel2.writeNoException();
                parcel2.writeString(price);
                return true;
            case 11:
                Bundle extras = nativeAd.getExtras();
                parcel2.writeNoException();
                ParcelUtils.writeBundle(parcel2, extras);
                return true;
            case 12:
                nativeAdCallback.destroy();
                parcel2.writeNoException();
                return true;
            case 13:
                AdSignalProvider signalProvider = nativeAd.getSignalProvider();
                parcel2.writeNoException();
                ParcelUtils.writeParcelable(parcel2, signalProvider);
                return true;
            case 14:
                Bundle bundle = (Bundle) ParcelUtils.readParcelable(parcel, Bundle.CREATOR);
                ParcelUtils.enforceNoDataAvail(parcel);
                synchronized (nativeAdCallback) {
                    nativeAdCallback.handler.performClick(bundle);
                }
                parcel2.writeNoException();
                return true;
            case 15:
                Bundle bundle2 = (Bundle) ParcelUtils.readParcelable(parcel, Bundle.CREATOR);
                ParcelUtils.enforceNoDataAvail(parcel);
                boolean recorded = nativeAdCallback.recordImpression(bundle2);
                parcel2.writeNoException();
                parcel2.writeInt(recorded ? 1 : 0);
                return true;
            case 16:
                Bundle bundle3 = (Bundle) ParcelUtils.readParcelable(parcel, Bundle.CREATOR);
                ParcelUtils.enforceNoDataAvail(parcel);
                synchronized (nativeAdCallback) {
                    nativeAdCallback.handler.reportTouchEvent(bundle3);
                }
                parcel2.writeNoException();
                return true;
            case 17:
                AdAttributionInfo attributionInfo = nativeAd.getAttributionInfo();
                parcel2.writeNoException();
                ParcelUtils.writeParcelable(parcel2, attributionInfo);
                return true;
            case 18:
                AdRequestContext requestContext;
                synchronized (nativeAd) {
                    requestContext = nativeAd.requestContext;
                }
                parcel2.writeNoException();
                ParcelUtils.writeParcelable(parcel2, requestContext);
                return true;
            case 19:
                String str = this.descriptor;
                parcel2.writeNoException();
                parcel2.writeString(str);
                return true;
            default:
                return false;
        }
    }
}
