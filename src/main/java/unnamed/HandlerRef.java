/*
 * Pairs an Android Handler with a HandlerListener; both references are fixed at construction.
 */
package unnamed;

import android.os.Handler;

public final class HandlerRef {

    public final Handler handler;
    public final HandlerListener listener;

    public HandlerRef(final Handler handler, final HandlerListener listener) {
        this.handler = handler;
        this.listener = listener;
    }
}
