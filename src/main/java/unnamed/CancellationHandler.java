/*
 * Holds a cancellation handle together with a kind byte that says how to treat it; toString uses
 * the kind to cast the handle and label it as a scheduled future, a user-supplied listener or a
 * disposable.
 */
package unnamed;

import java.util.concurrent.ScheduledFuture;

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
        // A kind that doesn't match the handle's real type makes the cast throw
        // ClassCastException; any kind other than 0 or 1 is treated as a disposable.
        switch (kind) {
            case 0:
                final StringBuilder futureText = new StringBuilder();
                futureText.append("CancelFutureOnCancel[");
                futureText.append((ScheduledFuture) handle);
                futureText.append("]");
                return futureText.toString();
            case 1:
                final StringBuilder listenerText = new StringBuilder();
                listenerText.append("CancelHandler.UserSupplied[");
                // Listeners are shown by simple class name plus this handler's hex address rather
                // than by the listener's own toString.
                listenerText.append(((CancelListener) handle).getClass().getSimpleName());
                listenerText.append("@");
                listenerText.append(DebugStrings.hexAddress(this));
                listenerText.append("]");
                return listenerText.toString();
            default: {
                final StringBuilder disposableText = new StringBuilder();
                disposableText.append("DisposeOnCancel[");
                disposableText.append((Disposable) handle);
                disposableText.append("]");
                return disposableText.toString();
            }
        }
    }
}
