package unnamed;

import java.util.concurrent.Executor;

/**
 * Runs once per call and does nothing while the state is disabled. With a result ready, it hands a
 * lifecycle handle to the executor. Without one, it may register a listener that waits for both
 * source futures.
 */
public final class TaskRunner implements Runnable
{
    public final TaskSource source;
    public final TaskState state;
    public final Executor executor;
    public final Context2 scheduler;

    public TaskRunner(final TaskSource source, final TaskState state, final Executor executor, final Context2 scheduler)
    {
        super();
        this.source = source;
        this.state = state;
        this.executor = executor;
        this.scheduler = scheduler;
    }

    @Override
    public final void run()
    {
        // Only proceed when the state is enabled
        if (this.state.enabled)
        {
            // Retrieve the immediate result, if any
            final TaskSource source = this.source;
            final SourceResult result = source.getResult();
            if (result == null)
            {
                GameStateFuture current;
                // The future is read under the source's monitor. Each later read takes the lock
                // again, so the values can change between reads.
                synchronized (source)
                {
                    current = source.primaryFuture;
                }
                // Unboxing the flag throws NullPointerException if the setting holds null.
                if ((current != null) && ((Boolean)Settings.instance.flags.get(Keys.pendingFuturesEnabled)))
                {
                    // No result yet, but a pending future exists and the flag allows waiting for it
                    GameStateFuture primary;
                    synchronized (source)
                    {
                        primary = source.primaryFuture;
                    }
                    GameStateFuture secondary;
                    synchronized (source)
                    {
                        secondary = source.secondaryFuture;
                    }
                    // The primary future is re-read, so it is checked again. The listener is
                    // registered only when both futures are present at that moment.
                    if ((primary != null) && (secondary != null))
                    {
                        // Both futures are present: wait for them and then run the callback
                        final GameStateFuture[] array = new GameStateFuture[2];
                        array[0] = primary;
                        array[1] = secondary;
                        // Combine both futures into one
                        final MergedFuture pending = new MergedFuture(FutureUtils.allAsList(array), false);
                        final FutureBox callback = new FutureBox(this, (byte)24);
                        final Context2 scheduler = this.scheduler;
                        // Register the callback on the scheduler
                        pending.addListener(new ResultCallback(pending, callback, (byte)0), scheduler);
                    }
                }
            } else
            {
                // Prefer the primary handle
                LifecycleHandle task = source.getHandle();
                // Fall back to the secondary handle
                final LifecycleHandle fallback = source.getFallbackHandle();
                // The fallback handle is used only when the primary handle is null. If both are
                // null, nothing is executed.
                if (task == null)
                {
                    task = fallback;
                    if (fallback == null)
                    {
                        task = null;
                    }
                }
                // Execute the task on the executor
                if (task != null)
                {
                    this.executor.execute(new LifecycleRunnable(task, (byte)3));
                }
            }
        }
    }
}
