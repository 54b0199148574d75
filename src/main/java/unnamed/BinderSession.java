/*
 * Adds nothing to BinderBase; its constructor only passes the binder, descriptor and kind upward.
 */
package unnamed;

import android.os.IBinder;

public final class BinderSession extends BinderBase
{
    public BinderSession(final IBinder binder, final String descriptor, final byte kind) {
        super(binder, descriptor, kind);
    }
}
