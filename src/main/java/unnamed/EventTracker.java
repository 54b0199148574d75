/*
 * Records tracking events for Context3 items, keyed by item in insertion order, and joins them
 * into one summary string. trackAll seeds entries with the sentinel state Integer.MAX_VALUE. begin
 * overwrites an entry with state 9 and attaches a TrackingCallback to the future on the background
 * executor. markCancelled sets state 8 unless finished is set, and summarize skips sentinel
 * entries. All four methods are synchronized, so callers on different threads serialize on the
 * tracker's monitor.
 */
package unnamed;

import android.os.SystemClock;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public final class EventTracker {
    public final DataSource dataSource;
    public final Logger logger;
    /**
     * Insertion-ordered, so summarize emits events in the order items were first put; putting an
     * existing item again replaces its event but keeps its position.
     */
    public final LinkedHashMap entries = new LinkedHashMap();
    public final Listener scheduler;
    public final EventStore store;
    public final boolean enabled;
    public long startedAt;
    public boolean finished;
    public long updatedAt;

    public EventTracker(Logger logger, DataSource dataSource, EventStore store, Listener scheduler) {
        this.logger = logger;
        this.dataSource = dataSource;
        Flag flag = Keys.EVENT_TRACKER_FLAG;
        // Unboxing throws NullPointerException if the flag has no value in the settings map.
        this.enabled = (Boolean) Settings.INSTANCE.flags.get(flag);
        this.store = store;
        this.scheduler = scheduler;
    }

    public final synchronized void trackAll(List list) {
        this.logger.getClass();
        this.updatedAt = SystemClock.elapsedRealtime();
        for (Context3 item : (List<Context3>) list) {
            String name = item.name;
            // Items with a null or empty name are skipped entirely.
            if (!TextUtils.isEmpty(name)) {
                this.entries.put(item, new TrackedEvent(name, item.extras, Integer.MAX_VALUE, 0L, null));
            }
        }
    }

    public final synchronized void begin(Request request, Context3 item, GameStateFuture future, TrackingDetails details) {
        RequestConfig config = (RequestConfig) request.payload.config;
        this.logger.getClass();
        long elapsedRealtime = SystemClock.elapsedRealtime();
        String name = item.name;
        // Only null names are skipped here; an empty name is still recorded, unlike in trackAll.
        if (name != null) {
            this.entries.put(item, new TrackedEvent(name, item.extras, 9, 0L, null));
            TrackingCallback callback = new TrackingCallback(this, elapsedRealtime, config, item, name, details, request);
            BackgroundExecutor executor = Defaults.background;
            future.addListener(new FutureCallbackRunnable(future, callback, (byte) 0), executor);
        }
    }

    public final synchronized void markCancelled(Context3 item) {
        TrackedEvent event = (TrackedEvent) this.entries.get(item);
        // Items that were never tracked or begun are ignored, and once finished is set
        // cancellations no longer change any state.
        if (event != null && !this.finished) {
            event.state = 8;
        }
    }

    public final synchronized String summarize() {
        ArrayList<String> parts = new ArrayList<>();
        for (Map.Entry entry : (Set<Map.Entry>) this.entries.entrySet()) {
            TrackedEvent event = (TrackedEvent) entry.getValue();
            // Entries seeded by trackAll and never begun still hold MAX_VALUE and are left out;
            // two begun items give their two toString results joined by an underscore, and no
            // remaining entries give an empty string.
            if (event.state != Integer.MAX_VALUE) {
                parts.add(event.toString());
            }
        }
        return TextUtils.join("_", parts);
    }
}
