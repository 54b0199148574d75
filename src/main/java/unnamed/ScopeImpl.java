/*
 * Holds one fixed Context2, returns it from getContext, and shows it in a
 * CoroutineScope(coroutineContext=...) string.
 */
package unnamed;

public final class ScopeImpl
implements Scope {

    public final Context2 context;

    public ScopeImpl(Context2 context) {
        this.context = context;
    }

    @Override
    public final Context2 getContext() {
        return this.context;
    }

    @Override
    public final String toString() {
        return "CoroutineScope(coroutineContext=" + this.context + ")";
    }
}
