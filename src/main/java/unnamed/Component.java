/*
 * Observer support: each observer is kept once and must be an EventHandler, since notifyObservers
 * casts every one before calling onEvent.
 */
package unnamed;

import java.util.ArrayList;

/**
 * Base of the emulator parts that fire events: observers are told of an event only when
 * {@link #changed} was set before, in the manner of java.util.Observable.
 */
public abstract class Component {
    public final ArrayList observers = new ArrayList();

    public boolean changed;

    public final void addObserver(Object observer) {
        if (!observers.contains(observer)) {
            observers.add(observer);
        }
    }

    /**
     * Sends the event to every observer if the component has changed, and clears the flag.
     */
    public final void notifyObservers(Object event) {
        if (!changed) {
            return;
        }
        changed = false;
        // Iterates a snapshot, so a handler may add observers during dispatch; the flag is already
        // cleared, so a nested notify without a new change does nothing.
        Object[] targets = observers.toArray();
        for (Object target : targets) {
            ((EventHandler) target).onEvent(this, event);
        }
    }
}
