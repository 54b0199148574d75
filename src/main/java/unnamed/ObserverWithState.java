/*
 * Delivers a state event to its delegate while tracking the state that the delegate has reached.
 */
package unnamed;

public final class ObserverWithState {
    public StateObserver delegate;
    public State state;

    public final void dispatchEvent(Disposable owner, StateEvent event) {
        State target = event.getTargetState();
        State current = this.state;
        // Throws NullPointerException if no state has been set yet.
        current.getClass();
        State lower;
        if (target.compareTo(current) < 0) {
            lower = target;
        } else {
            lower = this.state;
        }
        // During the callback, state is the lower of target and current; it becomes the target
        // only after the delegate returns.
        this.state = lower;
        this.delegate.onStateChanged(owner, event);
        this.state = target;
    }
}
