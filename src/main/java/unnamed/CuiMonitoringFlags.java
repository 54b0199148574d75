/*
 * Holds named configuration flags for monitoring: a session sample rate defaulting to 0.03 and
 * four on/off switches for monitoring versions, each defaulting to enabled.
 */
package unnamed;

public abstract class CuiMonitoringFlags
{

	public static final ConfigFlag SESSION_SAMPLE_RATE = new ConfigFlag("gads:cui_monitoring_session_sample_rate", Double.valueOf(0.03D), 3);
	public static final ConfigFlag CUI_MONITORING_ENABLED = ConfigFlag.ofBoolean("gads:cui_monitoring_enabled", true);
	public static final ConfigFlag CUI_MONITORING_V2_ENABLED = ConfigFlag.ofBoolean("gads:cui_monitoring_v2_enabled", true);
	public static final ConfigFlag CUI_MONITORING_V3_ENABLED = ConfigFlag.ofBoolean("gads:cui_monitoring_v3_enabled", true);
	public static final ConfigFlag CUI_MONITORING_V4_ENABLED = ConfigFlag.ofBoolean("gads:cui_monitoring_v4_enabled", true);
}
