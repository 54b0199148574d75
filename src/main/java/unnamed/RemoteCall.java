/*
 * Base for calls run against an ApiConnection. Subclasses do the work in execute, which may throw
 * DeadObjectException, and report results through onStatus or onFailure. The request code is kept
 * as a byte.
 */
package unnamed;

import android.os.DeadObjectException;
import android.os.RemoteException;

import com.google.android.gms.common.Feature;
import com.google.android.gms.common.api.Status;

public abstract class RemoteCall {
    public final byte code;

    public RemoteCall(int requestCode) {
        // The cast keeps only the low 8 bits, so 300 becomes 44.
        this.code = (byte) requestCode;
    }

    /**
     * Produces status code 19 with the simple class name and the localized message, giving
     * "DeadObjectException: null" when no message is set.
     */
    public static Status fromRemoteException(RemoteException e) {
        String name = e.getClass().getSimpleName();
        String localizedMessage = e.getLocalizedMessage();
        String message = name + ": " + localizedMessage;
        return new Status(19, message, null, null);
    }

    /**
     * Returns false whether or not the features map has an entry for the null key. When it does,
     * DialogUtils.verify runs first.
     */
    public boolean isAvailable(ApiConnection connection) {
        if (connection.features.get(null) == null) {
            return false;
        }
        DialogUtils.verify();
        return false;
    }

    /**
     * Returns null in both branches, after DialogUtils.verify when the null-key entry exists.
     */
    public Feature[] getAvailableFeatures(ApiConnection connection) {
        if (connection.features.get(null) == null) {
            return null;
        }
        DialogUtils.verify();
        return null;
    }

    /**
     * Does nothing unless a subclass overrides it.
     */
    public void onComplete(CallTracker tracker, boolean z) {
    }

    public abstract void onFailure(RuntimeException runtimeException);

    public abstract void execute(ApiConnection connection) throws DeadObjectException;

    public abstract void onStatus(Status status);
}
