/*
 * Copies a pending game-state response into a shared session message: call waits a bounded time
 * for the future stored under "gs" in the cache map and writes its payload and value into the
 * session under its lock. Each call is bracketed by tracker.start and tracker.finish, and failures
 * go to the reporter or tracker instead of the caller.
 */
package unnamed;

import java.util.Map;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

public final class GameStateSyncTask implements SyncJob {
    public final Map cacheMap;
    public final GameSession gameState;
    public final ErrorReporter reporter;
    public final ErrorTracker tracker;
    public final long timeoutMillis;

    public GameStateSyncTask(GameSession gameSession, Map map, Settings settings, ErrorReporter errorReporter) {
        this.cacheMap = map;
        this.gameState = gameSession;
        this.reporter = errorReporter;
        this.tracker = errorReporter.createTracker(112);
        this.timeoutMillis = settings.getTimeoutMillis();
    }

    @Override
    public final Object call() {
        try {
            try {
                this.tracker.start();
                // A missing "gs" entry or a null response leaves the session unchanged; a value
                // that isn't a FutureHolder throws ClassCastException, which goes to the tracker.
                Future gameStateFuture = (FutureHolder) this.cacheMap.get("gs");
                if (gameStateFuture != null) {
                    AdInfoResponse adInfoResponse = (AdInfoResponse) gameStateFuture.get(this.timeoutMillis, TimeUnit.MILLISECONDS);
                    if (adInfoResponse != null) {
                        MessageBuilder builder = this.gameState;
                        // ensureMutable runs before each setter, and both writes happen in one
                        // block synchronized on the session, so code locking it sees them
                        // together.
                        synchronized (builder) {
                            AdInfoPayload payload = adInfoResponse.getPayload();
                            builder.ensureMutable();
                            ((AdInfoResponse) builder.message).setPayload(payload);
                            long value = adInfoResponse.getValue();
                            builder.ensureMutable();
                            ((AdInfoResponse) builder.message).setValue(value);
                        }
                    }
                }
            } catch (InterruptedException e) {
                // Restores the interrupt flag so the calling thread can still observe it; the task
                // then returns null.
                Thread.currentThread().interrupt();
            } catch (TimeoutException e) {
                // A timeout is reported to the reporter with code 127, not to the tracker.
                this.reporter.report(127);
            } catch (ClassCastException e) {
                this.tracker.reportError(e);
            } catch (ExecutionException e) {
                Throwable cause = e.getCause();
                this.tracker.reportError(cause != null ? cause : e);
            }
        } catch (Throwable th) {
            // Any other throwable still finishes the tracker before propagating, so finish runs
            // exactly once on every path.
            this.tracker.finish();
            throw th;
        }
        this.tracker.finish();
        return null;
    }
}
