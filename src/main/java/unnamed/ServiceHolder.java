/*
 * Holds one ServiceBackend, checked for null at construction, so delegate is never null
 * afterwards.
 */
package unnamed;

import java.util.Objects;

public final class ServiceHolder {
    public final ServiceBackend delegate;

    public ServiceHolder(ServiceBackend delegate, ServiceMarker marker) {
        Objects.requireNonNull(delegate);
        this.delegate = delegate;
    }
}
