/*
 * Decodes incoming binder transactions for the ad loader interface and hands each one to the
 * abstract method a subclass implements, writing the result into the reply parcel.
 */
package unnamed;

import android.os.Parcel;

import com.google.android.gms.ads.internal.client.zzm;

/**
 * Binder stub dispatching calls to the ad loader interface
 */
public abstract class AdLoaderStub extends BinderStub implements AdLoaderApi {
	public AdLoaderStub() {
		super("com.google.android.gms.ads.internal.client.IAdLoader");
	}

	@Override
	public final boolean dispatchTransaction(int code, Parcel parcel, Parcel reply) {
		// Codes 1 and 5 read a zzm request, and 5 also reads a count. Codes 2 and 4 reply with a
		// string, and code 3 replies with a boolean sent as 1 or 0.
		switch(code) {
			case 1:
				zzm request = (zzm) ParcelUtils.readParcelable(parcel, zzm.CREATOR);
				ParcelUtils.checkEnd(parcel);
				this.loadAd(request);
				reply.writeNoException();
				return true;
			case 2:
				String name = this.getName();
				reply.writeNoException();
				reply.writeString(name);
				return true;
			case 3:
				boolean loading = this.isLoading();
				reply.writeNoException();
				reply.writeInt(loading ? 1 : 0);
				return true;
			case 4:
				String details = this.getDetails();
				reply.writeNoException();
				reply.writeString(details);
				return true;
			case 5:
				zzm adRequest = (zzm) ParcelUtils.readParcelable(parcel, zzm.CREATOR);
				int count = parcel.readInt();
				ParcelUtils.checkEnd(parcel);
				this.loadAds(adRequest, count);
				reply.writeNoException();
				return true;
			// An unknown code writes nothing and returns false.
			default:
				return false;
		}
	}
}
