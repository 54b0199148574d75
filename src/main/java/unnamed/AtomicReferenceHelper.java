/*
 * Supplies the atomic-update primitives that a future core needs by using the future's own monitor
 * instead of hardware compare-and-swap. Each cas method locks the future, compares the current
 * field to expect by reference, and writes update only on a match. The getAndClear methods swap in
 * a TOMBSTONE sentinel and return the previous value. Waiter links and waiter threads are written
 * without any lock.
 */
package unnamed;

public final class AtomicReferenceHelper extends AtomicHelper {
    @Override
    public final void setNextWaiter(Waiter waiter, Waiter next) {
        waiter.next = next;
    }

    @Override
    public final void setWaiterThread(Waiter waiter, Thread newValue) {
        waiter.thread = newValue;
    }

    @Override
    public final boolean casListeners(ListenableFutureCore future, Listener expect, Listener update) {
        synchronized (future) {
            if (future.listeners != expect) return false;
            future.listeners = update;
            return true;
        }
    }

    @Override
    public final boolean casValue(FutureCore future, Object expect, Object update) {
        synchronized (future) {
            if (future.value != expect) return false;
            future.value = update;
            return true;
        }
    }

    @Override
    public final boolean casWaiter(FutureCore future, Waiter expect, Waiter update) {
        synchronized (future) {
            if (future.waiters != expect) {
                return false;
            }
            future.waiters = update;
            return true;
        }
    }

    @Override
    public final Listener getAndClearListeners(ListenableFutureCore future) {
        Listener oldValue;
        Listener newValue = Listener.TOMBSTONE;
        // If the field already holds TOMBSTONE it is left as is and TOMBSTONE is returned, so a
        // repeated clear shows the caller that the listeners were already taken.
        synchronized (future) {
            oldValue = future.listeners;
            if (oldValue != newValue) {
                future.listeners = newValue;
            }
        }

        return oldValue;
    }

    @Override
    public final Waiter getAndClearWaiters(ListenableFutureCore future) {
        Waiter oldValue;
        Waiter newValue = Waiter.TOMBSTONE;
        // Same rule as for listeners: a second call returns Waiter.TOMBSTONE instead of a waiter
        // chain.
        synchronized (future) {
            oldValue = future.waiters;
            if (oldValue != newValue) {
                future.waiters = newValue;
            }
        }

        return oldValue;
    }
}
