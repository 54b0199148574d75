/*
 * Holds a result and label for a suspend function and re-invokes it with itself on resume.
 */
package unnamed;

public final class ResumableContinuation extends Task {

  public final SuspendFunction continuation;
  public ContinuationState savedState;
  public Object result;
  public int label;

  public ResumableContinuation(SuspendFunction task, Task caller) {
    super(caller);
    this.continuation = task;
  }

  @Override
  public final Object invokeSuspend(Object last) {
    this.result = last;
    // Sets bit 31 of label while keeping the lower bits.
    this.label |= LABEL_BIT_MASK;
    return continuation.invoke(null, this);
  }

  private static final int LABEL_BIT_MASK = 1 << 31;
}
