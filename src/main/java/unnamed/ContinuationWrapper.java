/*
 * Resumes a suspended call by storing its result, flagging the state, and handing itself back to
 * its owner's continueWith, whose return value becomes the result of resume.
 */
package unnamed;

public final class ContinuationWrapper extends Task {
    public final ContinuationOwner continuationOwner;
    public GradientStops deferred;
    public int resultState;
    public Object result;


    public ContinuationWrapper(ContinuationOwner owner, Task completion) {
        super(completion);
        this.continuationOwner = owner;
    }

    @Override
    public final Object resume(Object result) {
        // The result is stored first, because continueWith reads it from this object.
        this.result = result;
        // set the sign bit of the state before re-entering the owner
        this.resultState |= Integer.MIN_VALUE;
        return this.continuationOwner.continueWith(this);
    }
}
