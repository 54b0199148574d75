/*
 * Binder-backed IInterface whose binder, descriptor and kind byte are all kept by BinderBase.
 */
package unnamed;

import android.os.IBinder;
import android.os.IInterface;

public final class ParcelableBinderProxy extends BinderBase implements IInterface {
    public ParcelableBinderProxy(IBinder binder, String descriptor, byte kind) {
        super(binder, descriptor, kind);
    }
}
