/*
 * Declares hooks for click and touch tracking: recording coordinates and motion events, reporting
 * stack traces, and producing session, device, tracking and label strings from a Context and View.
 */
package unnamed;

import android.app.Activity;
import android.content.Context;
import android.view.MotionEvent;
import android.view.View;

public interface ClickTrackingDelegate {
    void recordCoordinates(int x, int y, int action);

    String getSessionId(Context context);

    void reportStackTrace(StackTraceElement[] stackTrace);

    String getDeviceId(Context context);

    void onViewClicked(View view);

    void recordTouch(MotionEvent ev);

    String getLabel(Context context, String databaseKey, View view);

    String getTrackingId(Context context, View view);

    String getLabelWithActivity(Context context, String databaseLabel, View view, Activity activity);
}
