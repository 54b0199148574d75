/*
 * Client-side proxy that sends audio engine calls to a remote binder. Each method gets a parcel
 * and writes the request context as an interface first. Then it writes any extra argument and
 * sends the parcel one-way with a fixed transaction code. No reply is read, so these methods
 * return nothing from the remote side. The receiver must read the arguments in this same order for
 * each code.
 */
package unnamed;

import android.os.IBinder;
import android.os.Parcel;

import com.google.android.gms.internal.ads.zzcdf;

public final class AudioEngineProxy extends BinderBase implements AudioEngine {
    @Override // unnamed.AudioEngine
    public final void initialize(AdRequestContext adRequestContext) {
        Parcel parcel = obtainParcel();
        ParcelUtil.writeInterface(parcel, adRequestContext);
        // Transaction code 5; the codes must match the ones the remote stub dispatches on.
        sendOneWay(parcel, 5);
    }

    @Override // unnamed.AudioEngine
    public final void setAudioMode(AdRequestContext adRequestContext, int nativeMode) {
        Parcel parcel = obtainParcel();
        ParcelUtil.writeInterface(parcel, adRequestContext);
        // The mode is written after the context, so the receiver reads the interface before the
        // int.
        parcel.writeInt(nativeMode);
        sendOneWay(parcel, 9);
    }

    @Override // unnamed.AudioEngine
    public final void start(AdRequestContext adRequestContext) {
        Parcel parcel = obtainParcel();
        ParcelUtil.writeInterface(parcel, adRequestContext);
        sendOneWay(parcel, 3);
    }

    @Override // unnamed.AudioEngine
    public final void stop(AdRequestContext adRequestContext) {
        Parcel parcel = obtainParcel();
        ParcelUtil.writeInterface(parcel, adRequestContext);
        sendOneWay(parcel, 4);
    }

    @Override // unnamed.AudioEngine
    public final void pause(AdRequestContext adRequestContext) {
        Parcel parcel = obtainParcel();
        ParcelUtil.writeInterface(parcel, adRequestContext);
        sendOneWay(parcel, 1);
    }

    @Override // unnamed.AudioEngine
    public final void resume(AdRequestContext adRequestContext) {
        Parcel parcel = obtainParcel();
        ParcelUtil.writeInterface(parcel, adRequestContext);
        sendOneWay(parcel, 8);
    }

    @Override // unnamed.AudioEngine
    public final void setConfig(AdRequestContext adRequestContext, zzcdf config) {
        Parcel parcel = obtainParcel();
        ParcelUtil.writeInterface(parcel, adRequestContext);
        // The config goes in as a parcelable after the context, unlike the int written by
        // setAudioMode.
        ParcelUtil.writeParcelable(parcel, config);
        sendOneWay(parcel, 7);
    }

    @Override // unnamed.AudioEngine
    public final void destroy(AdRequestContext adRequestContext) {
        Parcel parcel = obtainParcel();
        ParcelUtil.writeInterface(parcel, adRequestContext);
        // destroy and release use different codes, 13 and 11, so they reach separate handlers.
        sendOneWay(parcel, 13);
    }

    @Override // unnamed.AudioEngine
    public final void release(AdRequestContext adRequestContext) {
        Parcel parcel = obtainParcel();
        ParcelUtil.writeInterface(parcel, adRequestContext);
        sendOneWay(parcel, 11);
    }

    @Override // unnamed.AudioEngine
    public final void load(AdRequestContext adRequestContext) {
        Parcel parcel = obtainParcel();
        ParcelUtil.writeInterface(parcel, adRequestContext);
        sendOneWay(parcel, 6);
    }

    /**
     * The binder, descriptor and kind are passed to BinderBase, which provides obtainParcel and
     * sendOneWay.
     */
    public AudioEngineProxy(IBinder binder, String descriptor, byte kind) {
        super(binder, descriptor, kind);
    }
}
