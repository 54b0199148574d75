/*
 * Declares three boolean configuration flags, each built through ConfigFlag.of from a string key
 * with a default of false.
 */
package unnamed;

public abstract class AdFlags {
  public static final ConfigFlag FORCE_DYNAMITE_LOADING = ConfigFlag
      .of("gad:force_dynamite_loading_enabled",
          false);
  public static final ConfigFlag FORCE_LOCAL_LOADING = ConfigFlag
      .of("gad:force_local_loading_enabled",
          false);
  public static final ConfigFlag SDK_CSI_WRITE_TO_FILE = ConfigFlag
      .of("gads:sdk_csi_write_to_file", false);
}
