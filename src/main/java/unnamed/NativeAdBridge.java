package unnamed;

import android.os.Bundle;
import android.os.IBinder;
import android.os.RemoteException;

import com.google.android.gms.ads.nativead.NativeAd;

import java.util.ArrayList;
import java.util.List;

public final class NativeAdBridge extends NativeAd {

    public final NativeAdDelegate innerAd;
    public final ArrayList images = new ArrayList();
    public final ArrayList videoControllers = new ArrayList();

    public NativeAdBridge(NativeAdDelegate delegate) {
        this.innerAd = delegate;

        try {
            List<?> imageList = delegate.getImages();
            if (imageList != null) {
                for (Object obj : imageList) {
                    ImageData image = obj instanceof IBinder ? ImageDataStub.asInterface((IBinder) obj) : null;
                    if (image != null) {
                        this.images.add(new ResourceContext(image));
                    }
                }
            }
        } catch (RemoteException e) {
            AdLogger.logError("", e);
        }
        try {
            List<?> extraItems = this.innerAd.getExtraItems();
            if (extraItems != null) {
                for (Object obj : extraItems) {
                    ExtraItem item = obj instanceof IBinder ? ExtraItemStub.asInterface((IBinder) obj) : null;
                    if (item != null) {
                        this.videoControllers.add(new ExtraItemAdapter(item));
                    }
                }
            }
        } catch (RemoteException e) {
            AdLogger.logError("", e);
        }
        try {
            ImageData mainImage = this.innerAd.getMainImage();
            if (mainImage != null) {
                new ResourceContext(mainImage);
            }
        } catch (RemoteException e) {
            AdLogger.logError("", e);
        }
        try {
            if (this.innerAd.getChoicesInfo() != null) {
                new ChoicesInfoAdapter(this.innerAd.getChoicesInfo(), (byte) 1);
            }
        } catch (RemoteException e) {
            AdLogger.logError("", e);
        }
    }

    @Override
    public final String a() {
        try {
            return this.innerAd.getPrimaryText();
        } catch (RemoteException e) {
            AdLogger.logError("", e);
            return null;
        }
    }

    @Override
    public final String b() {
        try {
            return this.innerAd.getSecondaryText();
        } catch (RemoteException e) {
            AdLogger.logError("", e);
            return null;
        }
    }

    @Override
    public final LogEventBuilder c() {
        ResponseData responseData;
        try {
            responseData = this.innerAd.getResponseData();
        } catch (RemoteException e) {
            AdLogger.logError("", e);
            responseData = null;
        }
        if (responseData != null) {
            return new LogEventBuilder(responseData);
        }
        return null;
    }

    @Override
    public final AdRequestContext d() {
        try {
            return this.innerAd.getAdContext();
        } catch (RemoteException e) {
            AdLogger.logError("", e);
            return null;
        }
    }

    @Override
    public final void recordEvent(Bundle bundle) {
        try {
            this.innerAd.recordEvent(bundle);
        } catch (RemoteException e) {
            AdLogger.logError("Failed to record native event", e);
        }
    }
}
