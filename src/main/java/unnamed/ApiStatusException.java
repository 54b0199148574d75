/*
 * Exception that keeps the failed Status and builds its message from two of the status's fields.
 */
package unnamed;

import com.google.android.gms.common.api.Status;

public class ApiStatusException extends Exception {
    public final Status status;

    public ApiStatusException(Status status) {
        // Joins t and u with ": ", using an empty string when u is null.
        super(status.t + ": " + (status.u != null ? status.u : ""));
        this.status = status;
    }
}
