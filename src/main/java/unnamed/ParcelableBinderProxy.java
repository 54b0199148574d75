package unnamed;

import android.os.IBinder;
import android.os.IInterface;

public final class ParcelableBinderProxy extends BinderBase implements IInterface {
    public ParcelableBinderProxy(IBinder iBinder, String str, byte b) {
        super(iBinder, str, b);
    }
}
