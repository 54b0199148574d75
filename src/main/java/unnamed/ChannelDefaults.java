/*
 * Reads the default channel buffer size once from the system property
 * kotlinx.coroutines.channels.defaultBuffer, using 64 when unset and clamping to 1..2147483646, so
 * a value of 0 becomes 1.
 */
package unnamed;

public final class ChannelDefaults {
    public static final ChannelDefaults INSTANCE;

    static {
        INSTANCE = new ChannelDefaults();
        DEFAULT_BUFFER_SIZE = (int) Math.max(1L, Math.min(2147483646L, Long.getLong("kotlinx.coroutines.channels.defaultBuffer", 64L)));
    }

    public static final int DEFAULT_BUFFER_SIZE;
}
