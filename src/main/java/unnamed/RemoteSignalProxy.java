/*
 * Client proxy that sends a signal and its callback to a remote service as transaction code 1.
 */
package unnamed;

import android.os.IBinder;
import android.os.Parcel;

public final class RemoteSignalProxy extends BinderProxyBase
	implements SignalService
{

	@Override
	public final void sendSignal(SignalCallback callback, String signal)
	{
		// The callback binder is written before the string, so the receiving side must read them
		// in that order.
		Parcel parcel = obtainData();
		ParcelUtils.writeInterface(parcel, callback);
		parcel.writeString(signal);
		sendTransaction(parcel, 1);
	}

	public RemoteSignalProxy(IBinder binder, String descriptor, byte kind)
	{
		super(binder, descriptor, kind);
	}
}
