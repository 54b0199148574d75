/*
 * Passes each lifecycle callback straight to the delegate. onFinish and onProgress also notify the
 * listeners through callbacks, after the delegate has run; the other callbacks reach only the
 * delegate.
 */
package unnamed;

public final class DelegatingCallback implements LifecycleCallback {
    public final CallbackDelegate delegate;
    public final ListenerNotifier callbacks;

    public DelegatingCallback(CallbackDelegate delegate, ListenerNotifier callbacks) {
        this.delegate = delegate;
        this.callbacks = callbacks;
    }

    @Override
    public final void onComplete() {
        delegate.onComplete();
    }

    @Override
    public final void onSkip() {
        delegate.onSkip();
    }

    @Override
    public final void onCancel() {
        delegate.onCancel();
    }

    @Override
    public final void onFinish() {
        delegate.onFinish();
        callbacks.dispatch(TaggedListenerCall.ON_FINISH);
    }

    @Override
    public final void onProgress(int progress) {
        delegate.onProgress(progress);
        // The progress value goes only to the delegate; listeners get the shared ON_PROGRESS call
        // with no value.
        callbacks.dispatch(SharedListenerCalls.ON_PROGRESS);
    }

    @Override
    public final void onResume() {
        delegate.onResume();
    }

    @Override
    public final void onPause() {
        delegate.onPause();
    }

    @Override
    public final void onStart() {
        delegate.onStart();
    }

    @Override
    public final void onStop() {
        delegate.onStop();
    }

    @Override
    public final void onRetry() {
        delegate.onRetry();
    }

    @Override
    public final void onReset() {
        delegate.onReset();
    }
}
