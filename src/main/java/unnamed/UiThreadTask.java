/*
 * Task whose onCreate hands the activity, key, value and params to a HandlerRunnable of kind 4 on
 * the activity's UI thread, then runs the base onCreate.
 */
package unnamed;

import android.app.Activity;
import android.os.Bundle;

import java.util.HashMap;

/** Task that posts a runnable with its key, value and params to the activity's UI thread. */
public final class UiThreadTask extends BackgroundTaskBase {
  public final Activity activity;
  public final String key;
  public final String value;
  public final HashMap params;

  public UiThreadTask(
      ContextSource contextResource,
      AdIdCacheHolder holder,
      Activity activity,
      String key,
      String value,
      HashMap params) {
    super(holder);
    this.activity = activity;
    this.key = key;
    this.value = value;
    this.params = params;
  }

  @Override
  public final void onCreate(Bundle savedInstanceState) {
    // runOnUiThread runs the runnable at once when already on the UI thread and otherwise queues
    // it, so it may run before or after super.onCreate.
    this.activity.runOnUiThread(new HandlerRunnable(this.activity, this.key, this.value, this.params, (byte) 4));
    super.onCreate(savedInstanceState);
  }
}
