package unnamed;

import android.os.Build;

/**
 * Constants of the running platform.
 */
public final class AppConstants {
    /** API level of the device */
    public static final int sdkVersion = Build.VERSION.SDK_INT;
}
