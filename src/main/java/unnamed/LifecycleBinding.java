/*
 * Ties callback to the events passed to a(source, event). ON_START adds it to owner.b, builds an
 * lb0 for owner and callback, records that lb0 in callback.b and in activeCallback, and calls
 * owner.d(). ON_STOP cancels that lb0. ON_DESTROY runs cancel, which passes this object to
 * lifecycle.f, just as the constructor passes it to lifecycle.a.
 */
package unnamed;

/**
 * Binds a callback to a lifecycle: the callback is registered while the lifecycle is started.
 */
public final class LifecycleBinding implements c40, sc {
    public final h40 lifecycle;
    public final i3 callback;
    public final nb0 owner;
    public lb0 activeCallback;

    public LifecycleBinding(
            nb0 owner,
            h40 lifecycle,
            i3 onBackPressedCallback) {
        this.owner = owner;
        this.lifecycle = lifecycle;
        this.callback = onBackPressedCallback;
        this.lifecycle.a(this);
    }

    @Override
    public final void a(f40 source, y30 event) {
        if (event == y30.ON_START) {
            nb0 dispatcher = this.owner;
            i3 registeredCallback = this.callback;
            dispatcher.b.addLast(registeredCallback);
            lb0 registration = new lb0(dispatcher, registeredCallback);
            registeredCallback.b.add(registration);
            dispatcher.d();
            // callback.c is replaced with an mb0 built over the owner and the name
            // updateEnabledCallbacks, after owner.d() has already run once.
            registeredCallback.c = new mb0(0, dispatcher, nb0.class, "updateEnabledCallbacks",
                    "updateEnabledCallbacks()V", 0, (byte) 1);
            this.activeCallback = registration;
        } else if (event == y30.ON_STOP) {
            lb0 previousCallback = this.activeCallback;
            if (previousCallback != null) {
                // ON_STOP leaves activeCallback set; only cancel clears it.
                previousCallback.cancel();
            }
        } else if (event == y30.ON_DESTROY) {
            cancel();
        }
    }

    @Override
    public final void cancel() {
        this.lifecycle.f(this);
        this.callback.b.remove(this);
        lb0 cancellableCallback = this.activeCallback;
        if (cancellableCallback != null) {
            cancellableCallback.cancel();
        }
        // Cleared so that a repeated cancel skips the lb0 call.
        this.activeCallback = null;
    }
}
