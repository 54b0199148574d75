/*
 * Detaches one callback from its owner: removes it from the owner's callback list, clears it if it
 * is the owner's current callback, drops this handle from the callback's cancellables, then runs
 * and clears the callback's onEnabledChanged action.
 */
package unnamed;

public final class BackCancellable implements Cancellable {
  public final OnBackPressedHelper owner;
  public final LiveDataObserver callback;

  public BackCancellable(OnBackPressedHelper owner, LiveDataObserver callback) {
    this.owner = owner;
    this.callback = callback;
  }

  @Override
  public final void cancel() {
    CallbackList callbackList = this.owner.callbacks;
    LiveDataObserver onBackPressedCallback = this.callback;
    callbackList.remove(onBackPressedCallback);

    if (PermissionUtil.areEqual(owner.currentCallback, onBackPressedCallback)) {
      owner.currentCallback = null;
    }

    onBackPressedCallback.cancellables.remove(this);
    CancelAction action = onBackPressedCallback.onEnabledChanged;
    if (action != null) {
      action.invoke();
    }

    onBackPressedCallback.onEnabledChanged = null;
  }
}
