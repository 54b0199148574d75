/*
 * Binder stub for a billing override callback: the descriptor and a byte go to BinderStub, and
 * onTransact decodes transaction code 1 into one int passed to BillingOverrideListener.onResult.
 * Other codes return false.
 */
package unnamed;

import android.os.BadParcelableException;
import android.os.Parcel;

public final class OverrideCallbackStub extends BinderStub
{
	public final BillingOverrideListener callback;

	public OverrideCallbackStub(BillingOverrideListener callback)
	{
		super("com.google.android.apps.play.billingtestcompanion.aidl.IBillingOverrideServiceCallback", (byte)1);
		this.callback = callback;
	}

	@Override
	public final boolean onTransact(Parcel data, int code)
	{
		if (code == 1)
		{
			final int returnCode = data.readInt();
			int remaining = ParcelCounter.count;

			// Any bytes left after the int make the parcel invalid, so the call throws with the
			// unread count instead of reaching the callback.
			if ((remaining = data.dataAvail()) > 0)
			{
				throw new BadParcelableException(Strings.concat("Parcel data not fully consumed, unread size: ", remaining));
			}

			this.callback.onResult(returnCode);
			return true;
		}

		return false;
	}
}
