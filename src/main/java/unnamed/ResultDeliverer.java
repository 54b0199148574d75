package unnamed;

// Forwards each delivered result to the delegate together with the stored request code.
public final class ResultDeliverer implements ResultListener
{
    public final ChildLifecycleManager delegate;

    public final Integer requestCode;

    public ResultDeliverer(ChildLifecycleManager delegate, Integer requestCode) {
        this.delegate = delegate;
        this.requestCode = requestCode;
    }

    /**
     * requestCode is passed through unchanged, including null.
     */
    @Override public void deliver(ChildResult result, Timeline loadControl) {
        delegate.attachChild(requestCode, result, loadControl);
    }
}
