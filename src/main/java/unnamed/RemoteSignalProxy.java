package unnamed;

import android.os.IBinder;
import android.os.Parcel;

public final class RemoteSignalProxy extends BinderProxyBase
	implements SignalService
{

	@Override
	public final void sendSignal(SignalCallback callback, String s)
	{
		Parcel parcel = obtainData();
		ParcelUtils.writeInterface(parcel, callback);
		parcel.writeString(s);
		sendTransaction(parcel, 1);
	}

	public RemoteSignalProxy(IBinder ibinder, String s, byte byte0)
	{
		super(ibinder, s, byte0);
	}
}
