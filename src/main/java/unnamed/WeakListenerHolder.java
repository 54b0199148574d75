/*
 * Pairs a callback and an executor with a weakly held target, so this holder does not keep the
 * target from being garbage collected.
 */
package unnamed;

import java.lang.ref.WeakReference;
import java.util.concurrent.Executor;

public final class WeakListenerHolder {
    public final WeakReference<ListenerTarget> reference;
    public final ListenerCallback callback;
    public final Executor executor;

    public WeakListenerHolder(ListenerCallback callback, ListenerTarget target, Executor executor) {
        this.callback = callback;
        this.reference = new WeakReference<>(target);
        this.executor = executor;
    }
}
