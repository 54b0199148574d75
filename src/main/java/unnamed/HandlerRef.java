package unnamed;

import android.os.Handler;

/**
 * Immutable pair of a handler and its listener, both fixed at construction.
 */
public final class HandlerRef {

    public final Handler handler;
    public final HandlerListener state;

    public HandlerRef(final Handler handler, final HandlerListener state) {
        this.handler = handler;
        this.state = state;
    }
}
