/*
 * Bridges back-navigation callbacks to the platform dispatcher: createCallback wraps a
 * BackPressCallback, and the register and unregister methods cast their Object arguments to the
 * platform types, throwing ClassCastException for any other type.
 */
package unnamed;

import android.window.OnBackInvokedCallback;
import android.window.OnBackInvokedDispatcher;

public final class BackInvokedCompat {

  public static final BackInvokedCompat INSTANCE = new BackInvokedCompat();

  public final OnBackInvokedCallback createCallback(BackPressCallback callback) {
    // Each call returns a new adapter, so unregistering needs the same instance that was
    // registered.
    return new BackCallbackAdapter(callback, (byte) 1);
  }

  public final void registerCallback(Object dispatcher, int priority, Object callback) {
    ((OnBackInvokedDispatcher) dispatcher).registerOnBackInvokedCallback(priority, (OnBackInvokedCallback) callback);
  }

  public final void unregisterCallback(Object dispatcher, Object callback) {
    ((OnBackInvokedDispatcher) dispatcher).unregisterOnBackInvokedCallback((OnBackInvokedCallback) callback);
  }
}
