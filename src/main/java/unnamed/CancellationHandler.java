package unnamed;

import java.util.concurrent.ScheduledFuture;

/**
 * kind decides how handle is read: 0 as a ScheduledFuture, 1 as a CancelListener, anything else as
 * a Disposable. A handle of the wrong type makes toString throw ClassCastException.
 */
public final class CancellationHandler implements CancelCallback {

    public final byte kind;
    public final Object handle;

    public CancellationHandler(final Object handle, final byte kind) {
        this.kind = kind;
        this.handle = handle;
    }

    @Override
    public final String toString()
    {
        final byte kind = this.kind;
        final Object handle = this.handle;
        switch (kind) {
            case 0:
                final StringBuilder sb = new StringBuilder();
                sb.append("CancelFutureOnCancel[");
                sb.append((ScheduledFuture) handle);
                sb.append("]");
                return sb.toString();
            case 1:
                final StringBuilder sb2 = new StringBuilder();
                sb2.append("CancelHandler.UserSupplied[");
                sb2.append(((CancelListener) handle).getClass().getSimpleName());
                sb2.append("@");
                // Uses this handler's identity, not the listener's.
                sb2.append(DebugStrings.hexAddress(this));
                sb2.append("]");
                return sb2.toString();
            default: {
                final StringBuilder sb3 = new StringBuilder();
                sb3.append("DisposeOnCancel[");
                sb3.append((Disposable) handle);
                sb3.append("]");
                return sb3.toString();
            }
        }
    }
}
