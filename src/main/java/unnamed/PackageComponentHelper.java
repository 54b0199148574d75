/*
 * Turns a manifest component on or off through PackageManager, skipping the write when the
 * supplied condition already reports the wanted state.
 */
package unnamed;

import android.content.ComponentName;
import android.content.pm.PackageManager;

import java.util.HashMap;

public abstract class PackageComponentHelper {

	public static final String TAG = LogFactory.create("PackageManagerHelper");
	public static final HashMap componentCache = new HashMap();

	/**
	 * A condition result that is not a Boolean throws inside the try and is logged as a failure.
	 */
	public static final void setComponentEnabled(PackageManager pm, ComponentName componentName, boolean enabled,
			ComponentCondition predicate) {
		String state = enabled ? "enabled" : "disabled";
		try {
			// The setting is written only when the predicate disagrees. Failures are logged, not
			// rethrown.
			if (enabled != ((Boolean) predicate.check(pm, componentName)).booleanValue()) {
				// DONT_KILL_APP keeps the app's process alive while the component state changes.
				pm.setComponentEnabledSetting(componentName, enabled ? PackageManager.COMPONENT_ENABLED_STATE_ENABLED
						: PackageManager.COMPONENT_ENABLED_STATE_DISABLED, PackageManager.DONT_KILL_APP);
				LogFactory.instance().info(TAG, componentName.getClassName() + " " + state);
			}
		} catch (Exception e) {
			LogFactory.instance().error(TAG, componentName.getClassName() + " could not be " + state, e);
		}
	}
}
