package unnamed;

public final class ResumeContinuation extends SuspendContinuation {

  public StateHolder source;

  public ResumableOperation owner;

  public Object result;

  public int label;

  @Override
  public final Object invokeSuspend(Object result) {
    this.result = result;
    // set the sign bit of the label to mark the resumption
    this.label |= 0x80000000;
    return SuspendFunctions.invoke(null, this);
  }

  public ResumeContinuation(ContinuationHandle completion) {
    super(completion);
  }
}
