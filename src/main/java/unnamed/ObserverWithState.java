package unnamed;

public final class ObserverWithState {
    public StateObserver delegate;
    public State minimum;

    public final void record(Disposable disposable, StateEvent event) {
        State target = event.getTargetState();
        State current = this.minimum;
        current.getClass();
        State lower;
        if (target.compareTo(current) < 0) {
            lower = target;
        } else {
            lower = this.minimum;
        }
        this.minimum = lower;
        this.delegate.onStateChanged(disposable, event);
        this.minimum = target;
    }
}
