/*
 * Holds one request, context and listener so they can be run later, either as an action or as a
 * converter. Both paths cast the owner's handler to TaskHandler and forward all three stored
 * values to it.
 */
package unnamed;

public final class CallbackTask implements JsonConverter, ThrowingAction
{
    public final TaskOwner owner;
    public final Request input;
    public final TaskContext context;
    public final TaskListener listener;

    public CallbackTask(final TaskOwner owner, final Request input, final TaskContext context, final TaskListener listener) {
        this.owner = owner;
        this.input = input;
        this.context = context;
        this.listener = listener;
    }

    @Override
    public final void execute() throws TaskException {
        ((TaskHandler)this.owner.handler).run(this.input, this.context, this.listener);
    }

    @Override
    public final Object convert(final Object o) throws TaskException, ErrorCodeBase {
        // Only a null argument passes this cast, since Void has no instances; any other object
        // throws ClassCastException before the handler runs.
        final Void unused = (Void)o;
        return ((TaskHandler)this.owner.handler).runForResult(this.input, this.context, this.listener);
    }
}
