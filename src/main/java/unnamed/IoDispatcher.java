/*
 * Singleton whose dispatch and dispatchYield both pass runnables to the shared default scheduler
 * with the same first flag, differing only in the last flag. limitedParallelism returns this same
 * object once the request reaches the scheduler's maximum pool size.
 */
package unnamed;

public final class IoDispatcher extends BaseSettings {
    public static final IoDispatcher INSTANCE = new IoDispatcher();

    @Override
    public final void dispatch(Context2 context, Runnable runnable) {
        DefaultTaskScheduler.INSTANCE.scheduler.dispatch(runnable, true, false);
    }

    @Override
    public final void dispatchYield(Context2 context, Runnable runnable) {
        DefaultTaskScheduler.INSTANCE.scheduler.dispatch(runnable, true, true);
    }

    @Override
    public final BaseSettings limitedParallelism(int parallelism) {
        ParallelismChecks.check(parallelism);
        if (parallelism >= SchedulerLimits.maxPoolSize) {
            return this;
        }
        return super.limitedParallelism(parallelism);
    }

    @Override
    public final String toString() {
        return "Dispatchers.IO";
    }
}
