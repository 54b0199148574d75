/*
 * Declares crash-loop configuration flags, each built once from a string key and a second value
 * given to the flag factory. The boolean switches are built with false and the two count flags
 * with -1. Callers read these shared static fields rather than building their own flags.
 */
package unnamed;

public abstract class CrashLoopFlags
{
    public static final ConfigFlag alwaysEnableCrashLoopCounter;
    public static final ConfigFlag crashLoopStatsSignal;
    public static final ConfigFlag crashWithoutFlagWriteCount;
    public static final ConfigFlag crashWithoutWriteResetCount;
    public static final ConfigFlag initWithoutFlagWriteCount;
    public static final ConfigFlag initWithoutWriteResetCount;
    public static final ConfigFlag resetAppSettings;
    public static final ConfigFlag resetCountsOnFailureService;
    public static final ConfigFlag resetCountsOnLocalFlagSave;
    public static final ConfigFlag resetCountsOnSuccessfulService;
    
    static {
        // All fields are assigned only in this block, so they are set once when the class
        // initializes and every reader sees the same instances.
        alwaysEnableCrashLoopCounter = ConfigFlag.booleanFlag("gads:always_enable_crash_loop_counter_v3:enabled", false);
        crashLoopStatsSignal = ConfigFlag.booleanFlag("gads:crash_loop_stats_signal_v3:enabled", false);
        crashWithoutFlagWriteCount = ConfigFlag.booleanFlag("gads:crash_without_flag_write_count_v3:enabled", false);
        // This is a long flag, unlike the boolean switches, and is built with -1 rather than
        // false.
        crashWithoutWriteResetCount = ConfigFlag.longFlag("gads:crash_without_write_reset_v3:count", -1L);
        initWithoutFlagWriteCount = ConfigFlag.booleanFlag("gads:init_without_flag_write_count_v3:enabled", false);
        initWithoutWriteResetCount = ConfigFlag.longFlag("gads:init_without_write_reset_v3:count", -1L);
        resetAppSettings = ConfigFlag.booleanFlag("gads:reset_app_settings_v3:enabled", false);
        resetCountsOnFailureService = ConfigFlag.booleanFlag("gads:reset_counts_on_failure_service_v3:enabled", false);
        resetCountsOnLocalFlagSave = ConfigFlag.booleanFlag("gads:reset_counts_on_local_flag_save_v3:enabled", false);
        resetCountsOnSuccessfulService = ConfigFlag.booleanFlag("gads:reset_counts_on_successful_service_v3:enabled", false);
    }
}
