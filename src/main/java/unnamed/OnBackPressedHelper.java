/*
 * Sends a back press to the most recently added enabled BackCallback, or runs the fallback when
 * none is enabled. addCallback binds a callback to a lifecycle owner and points its enabled-change
 * hook at updateEnabledCallbacks, which recomputes whether any callback is enabled. On API 33 and
 * above, a change in that flag registers or unregisters the platform callback built in the
 * constructor. invokedDispatcher must be set before any registration can happen.
 */
package unnamed;

import android.os.Build;
import android.view.View;
import android.window.OnBackInvokedCallback;
import android.window.OnBackInvokedDispatcher;

import de.peldatec.c64.android.AndroidC64;
import de.peldatec.common.android.ActivityExt;
import de.peldatec.common.emulation.android.EmulatorActivity;
import de.peldatec.common.game.android.GameActivity;

import java.util.Iterator;
import java.util.ListIterator;

public final class OnBackPressedHelper {
    public final CallbackDeque callbacks;
    public final Runnable fallback;
    public BackCallback currentCallback;
    public boolean hasEnabledCallbacks;
    /**
     * Tracks whether backInvokedCallback is currently registered, so that register and unregister
     * each run only once per change.
     */
    public boolean callbackRegistered;
    public OnBackInvokedDispatcher invokedDispatcher;
    public OnBackInvokedCallback backInvokedCallback;

    public OnBackPressedHelper(Runnable fallback) {
        this.fallback = fallback;
        this.callbacks = new CallbackDeque();
        // API 34 and above gets a callback built from four handlers with tags 0 and 1. API 33 gets
        // one action handler with tag 2. Below 33, backInvokedCallback stays null, so
        // setCallbackRegistered does nothing.
        int sdk = Build.VERSION.SDK_INT;
        if (sdk >= 33) {
            OnBackInvokedCallback callback;
            if (sdk >= 34) {
                BackEventHandler firstEventHandler = new BackEventHandler(this, (byte) 0);
                BackEventHandler secondEventHandler = new BackEventHandler(this, (byte) 1);
                BackActionHandler firstActionHandler = new BackActionHandler(this, (byte) 0);
                BackActionHandler secondActionHandler = new BackActionHandler(this, (byte) 1);
                callback = BackInvokedCompat34.INSTANCE.createCallback(firstEventHandler, secondEventHandler, firstActionHandler, secondActionHandler);
            } else {
                BackActionHandler actionHandler = new BackActionHandler(this, (byte) 2);
                callback = BackInvokedCompat.INSTANCE.createCallback(actionHandler);
            }
            this.backInvokedCallback = callback;
        }
    }

    public final void addCallback(LifecycleSource owner, BackCallback callback) {
        // Throws NullPointerException at once when callback is null.
        callback.getClass();
        LifecycleHandle lifecycle = owner.getLifecycle();
        // For a destroyed lifecycle, the method returns without binding the callback or touching
        // the enabled flag.
        if (lifecycle.state == LifecycleStage.DESTROYED) {
            return;
        }
        callback.cancellables.add(new LifecycleBinding(this, lifecycle, callback));
        // This runs once now; later enabled changes arrive through the method reference set below.
        updateEnabledCallbacks();
        callback.enabledChangedCallback = new BoundMethodRef(0, this, OnBackPressedHelper.class, "updateEnabledCallbacks", "updateEnabledCallbacks()V", 0, (byte) 0);
    }

    public final void onBackPressed() {
        CallbackDeque callbacks = this.callbacks;
        // Starts after the last element and walks backwards; if no element is enabled, candidate
        // ends up null.
        ListIterator listIterator = callbacks.listIterator(callbacks.getSize());
        Object candidate;
        // The most recently added enabled callback handles the press.
        do {
            if (!listIterator.hasPrevious()) {
                candidate = null;
                break;
            }
            candidate = listIterator.previous();
        } while (!((BackCallback) candidate).enabled);
        BackCallback callback = (BackCallback) candidate;
        this.currentCallback = null;
        if (callback != null) {
            // Only kind 2 has handling here. Its owner is cast to the fragment host type, and
            // h.enabled chooses between N() and g.onBackPressed(). Any other kind consumes the
            // press with no action, because the return below skips the fallback.
            switch (callback.kind) {
                case 2: {
                    androidx.fragment.app.c fragmentHost = (androidx.fragment.app.c) callback.owner;
                    fragmentHost.y(true);
                    if (fragmentHost.h.enabled) {
                        fragmentHost.N();
                        break;
                    }
                    fragmentHost.g.onBackPressed();
                    break;
                }
            }
            return;
        }
        this.fallback.run();
    }

    public final void setCallbackRegistered(boolean enabled) {
        // Nothing happens unless both the dispatcher and the callback are set. If enabled is true
        // and nothing is registered, it registers at default priority. If enabled is false and the
        // callback is registered, it unregisters. The other two cases leave the state unchanged.
        OnBackInvokedDispatcher dispatcher = this.invokedDispatcher;
        if (dispatcher != null) {
            OnBackInvokedCallback callback = this.backInvokedCallback;
            if (callback != null) {
                boolean registered = this.callbackRegistered;
                BackInvokedCompat compat = BackInvokedCompat.INSTANCE;
                if (enabled) {
                    if (!registered) {
                        compat.register(dispatcher, OnBackInvokedDispatcher.PRIORITY_DEFAULT, callback);
                        this.callbackRegistered = true;
                        return;
                    }
                } else if (registered) {
                    compat.unregister(dispatcher, callback);
                    this.callbackRegistered = false;
                }
            }
        }
    }

    public final void updateEnabledCallbacks() {
        boolean wasEnabled = this.hasEnabledCallbacks;
        boolean anyEnabled = false;
        CallbackDeque callbacks = this.callbacks;
        // Stops at the first enabled callback; an empty deque leaves anyEnabled false.
        if (callbacks == null || !callbacks.isEmpty()) {
            Iterator iterator = callbacks.iterator();
            while (iterator.hasNext()) {
                if (((BackCallback) iterator.next()).enabled) {
                    anyEnabled = true;
                    break;
                }
            }
        }
        this.hasEnabledCallbacks = anyEnabled;
        // Registration changes only when the flag flips, such as false to true for the first
        // enabled callback; below API 33 only the flag is stored.
        if (anyEnabled != wasEnabled && Build.VERSION.SDK_INT >= 33) {
            setCallbackRegistered(anyEnabled);
        }
    }
}
