/*
 * Receives interstitial load results over Binder and forwards them to the AdCallbackProxy held as
 * the listener's target: success, failure with a message, or failure with an error object.
 */
package unnamed;

import android.os.Parcel;

import com.google.android.gms.ads.internal.client.zze;

public final class InterstitialCallbackStub extends BaseBinderStub implements BannerAdListener
{

	public final Listener2 holder;

	public InterstitialCallbackStub(RtbInterstitialAdapter adapter, Listener2 listener)
	{
		super("com.google.android.gms.ads.internal.mediation.client.rtb.IInterstitialCallback");
		holder = listener;
	}

	@Override
	public final boolean onTransact(int requestType, Parcel data, Parcel reply)
	{
		Listener2 listener = holder;
		// Codes 2, 3 and 4 write an empty success reply; any other code returns false with nothing
		// written.
		if (requestType == 2)
		{
			((AdCallbackProxy)listener.target).onLoadSucceeded();
		} else
		if (requestType == 3)
		{
			// A message-only failure is forwarded with error code 0.
			String message = data.readString();
			ParcelUtils.enforceNoDataAvail(data);
			((AdCallbackProxy)listener.target).onLoadFailed(message, 0);
		} else
		if (requestType == 4)
		{
			zze error = (zze)ParcelUtils.readTypedObject(data, zze.CREATOR);
			ParcelUtils.enforceNoDataAvail(data);
			onAdFailedToLoad(error);
		} else
		{
			return false;
		}
		reply.writeNoException();
		return true;
	}

	@Override
	public final void onAdFailedToLoad(zze error)
	{
		((AdCallbackProxy)holder.target).onLoadFailedWithError(error);
	}
}
