/*
 * Holds an immutable set of run conditions: a network request, a required network type, four
 * device-state flags, and content URI triggers with update and max delays. The no-argument
 * constructor and DEFAULT give no network requirement, all flags false, both delays -1 and an
 * empty trigger set. The copy constructor shares the request wrapper and the trigger set with its
 * source. equals and hashCode compare by value and look through the wrapper to its request.
 */
package unnamed;

import android.net.NetworkRequest;

import java.util.Set;

public final class Constraints {
    public static final Constraints DEFAULT = new Constraints();
    public final NetworkRequestSpec networkRequestSpec;
    public final RequiredNetworkType requiredNetworkType;
    public final boolean requiresCharging;
    public final boolean requiresDeviceIdle;
    public final boolean requiresBatteryNotLow;
    public final boolean requiresStorageNotLow;
    public final long contentTriggerUpdateDelayMillis;
    public final long contentTriggerMaxDelayMillis;
    public final Set contentUriTriggers;

    public Constraints() {
        // The wrapper holds a null request, so hashCode counts it as 0.
        networkRequestSpec = new NetworkRequestSpec((NetworkRequest) null);
        requiredNetworkType = RequiredNetworkType.NOT_REQUIRED;
        requiresBatteryNotLow = false;
        requiresCharging = false;
        requiresDeviceIdle = false;
        requiresStorageNotLow = false;
        contentTriggerUpdateDelayMillis = -1L;
        contentTriggerMaxDelayMillis = -1L;
        contentUriTriggers = EmptyCollections.EMPTY_SET;
    }

    public Constraints(NetworkRequestSpec networkRequestSpec, RequiredNetworkType requiredNetworkType, boolean requiresCharging, boolean requiresDeviceIdle, boolean requiresBatteryNotLow, boolean requiresStorageNotLow, long contentTriggerUpdateDelayMillis, long contentTriggerMaxDelayMillis, Set contentUriTriggers) {
        this.networkRequestSpec = networkRequestSpec;
        this.requiredNetworkType = requiredNetworkType;
        this.requiresCharging = requiresCharging;
        this.requiresDeviceIdle = requiresDeviceIdle;
        this.requiresBatteryNotLow = requiresBatteryNotLow;
        this.requiresStorageNotLow = requiresStorageNotLow;
        this.contentTriggerUpdateDelayMillis = contentTriggerUpdateDelayMillis;
        this.contentTriggerMaxDelayMillis = contentTriggerMaxDelayMillis;
        this.contentUriTriggers = contentUriTriggers;
    }

    /**
     * Assigns each field from the source, so the trigger set and request wrapper are the same
     * objects as the source's.
     */
    public Constraints(Constraints constraints) {
        requiredNetworkType = constraints.requiredNetworkType;
        requiresCharging = constraints.requiresCharging;
        requiresDeviceIdle = constraints.requiresDeviceIdle;
        requiresBatteryNotLow = constraints.requiresBatteryNotLow;
        requiresStorageNotLow = constraints.requiresStorageNotLow;
        contentUriTriggers = constraints.contentUriTriggers;
        contentTriggerUpdateDelayMillis = constraints.contentTriggerUpdateDelayMillis;
        contentTriggerMaxDelayMillis = constraints.contentTriggerMaxDelayMillis;
        networkRequestSpec = constraints.networkRequestSpec;
    }

    @Override
    public final boolean equals(Object o) {
        if (this == o)
            return true;

        if (o == null || Constraints.class != o.getClass())
            return false;

        Constraints that = (Constraints) o;
        // The requests inside the wrappers are compared with PermissionUtil.equal, not the wrapper
        // objects; the trigger sets are compared with their own equals.
        return (requiresCharging == that.requiresCharging &&
                requiresDeviceIdle == that.requiresDeviceIdle &&
                requiresBatteryNotLow == that.requiresBatteryNotLow &&
                requiresStorageNotLow == that.requiresStorageNotLow &&
                contentTriggerUpdateDelayMillis == that.contentTriggerUpdateDelayMillis &&
                contentTriggerMaxDelayMillis == that.contentTriggerMaxDelayMillis &&
                PermissionUtil.equal(networkRequestSpec.request, that.networkRequestSpec.request) &&
                requiredNetworkType == that.requiredNetworkType &&
                contentUriTriggers.equals(that.contentUriTriggers));
    }

    @Override
    public final int hashCode() {
        // Uses the multiply-by-31 scheme. Each long is folded by XOR-ing its high and low 32 bits,
        // so -1 gives 0, and a null request adds 0.
        int result = requiredNetworkType.hashCode();
        result = 31 * result + (requiresCharging ? 1 : 0);
        result = 31 * result + (requiresDeviceIdle ? 1 : 0);
        result = 31 * result + (requiresBatteryNotLow ? 1 : 0);
        result = 31 * result + (requiresStorageNotLow ? 1 : 0);
        result = 31 * result + (int) (contentTriggerUpdateDelayMillis ^ (contentTriggerUpdateDelayMillis >>> 32));
        result = 31 * result + (int) (contentTriggerMaxDelayMillis ^ (contentTriggerMaxDelayMillis >>> 32));
        result = 31 * result + contentUriTriggers.hashCode();
        result = 31 * result + (networkRequestSpec.request != null ? networkRequestSpec.request.hashCode() : 0);
        return result;
    }

    @Override
    public final String toString() {
        // The network request is left out, and the text ends with ", " before the closing brace.
        return "Constraints{"+ "requiredNetworkType=" + requiredNetworkType + ", requiresCharging=" + requiresCharging + ", requiresDeviceIdle=" + requiresDeviceIdle + ", requiresBatteryNotLow=" + requiresBatteryNotLow + ", requiresStorageNotLow=" + requiresStorageNotLow + ", contentTriggerUpdateDelayMillis=" + contentTriggerUpdateDelayMillis + ", contentTriggerMaxDelayMillis=" + contentTriggerMaxDelayMillis + ", contentUriTriggers=" + contentUriTriggers + ", " + '}';
    }
}
