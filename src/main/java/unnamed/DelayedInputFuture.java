/*
 * Pairs a pending input future with a scheduled timeout. cancel() hands the input future to
 * propagateCancellation, cancels the timeout, and clears both fields. describe() reports the input
 * future and any remaining positive delay.
 */
package unnamed;

import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

public final class DelayedInputFuture extends BaseFuture
{
    public GameStateFuture inputFuture;
    public ScheduledFuture timeoutFuture;

    @Override
    public final void cancel()
    {
        propagateCancellation(this.inputFuture);
        final ScheduledFuture timeoutFuture = this.timeoutFuture;
        // Passing false lets a timeout task that is already running finish without being
        // interrupted.
        if (timeoutFuture != null) timeoutFuture.cancel(false);

        // Once both fields are cleared, describe() returns null.
        this.inputFuture = null;
        this.timeoutFuture = null;
    }

    @Override
    public final String describe()
    {
        final GameStateFuture inputFuture = this.inputFuture;
        String value = null;
        if(inputFuture != null)
        {
            value = "inputFuture=[" + inputFuture + "]";
            final ScheduledFuture timeoutFuture = this.timeoutFuture;
            if (timeoutFuture != null)
            {
                final long delay = timeoutFuture.getDelay(TimeUnit.MILLISECONDS);
                // A delay of zero or less means the timeout is due or past, so it is left out.
                if (delay > 0)
                {
                    value += ", remaining delay=[" + delay + " ms]";
                }
            }
        }
        return value;
    }
}
