package unnamed;

import android.app.Activity;
import android.content.Context;
import android.view.MotionEvent;
import android.view.View;

public interface ClickTrackingDelegate {
    void recordCoordinates(int x, int y, int action);

    String getSessionId(Context trackingData);

    void reportStackTrace(StackTraceElement[] stackTrace);

    String getDeviceId(Context trackingData);

    void onViewClicked(View view);

    void recordTouch(MotionEvent ev);

    String getLabel(Context trackingData, String databaseKey, View view);

    String getTrackingId(Context trackingData, View view);

    String getLabelWithActivity(Context trackingData, String databaseLabel, View view, Activity activity);
}
