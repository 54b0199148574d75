package unnamed;

import android.graphics.Point;
import android.graphics.Rect;
import android.util.Log;
import android.view.Display;
import android.view.View;
import android.view.Window;

import de.peldatec.common.android.ActivityExt;

public final class WindowInsetsUpdater implements Runnable {

    // 0: refreshes the activity's controller, otherwise measures the window areas
    public final byte mode;
    public final ActivityExt activity;

    public WindowInsetsUpdater(ActivityExt activityExt, byte b) {
        this.mode = b;
        this.activity = activityExt;
    }

    @Override // java.lang.Runnable
    public final void run() {
        switch (this.mode) {
            case 0:
                this.activity.refreshLayout();
                return;
            default:
                Display defaultDisplay = this.activity.getWindowManager().getDefaultDisplay();
                Point point = new Point();
                defaultDisplay.getSize(point);
                Rect rect = new Rect(0, 0, point.x, point.y);
                int width = rect.width();
                int height = rect.height();
                Window window = this.activity.getWindow();
                Rect rect2 = new Rect();
                window.getDecorView().getWindowVisibleDisplayFrame(rect2);
                View contentView = window.findViewById(android.R.id.content);
                int contentTop = contentView.getTop();
                this.activity.rectV = new Rect(0, 0, width, rect2.top);
                int bottom = this.activity.rectV.bottom;
                ActivityExt activityExt = this.activity;
                activityExt.rectW = new Rect(0, bottom, width, contentTop + bottom);
                this.activity.rectX = new Rect(0, this.activity.rectW.bottom, width, height);
                Log.d(this.activity.getClass().getSimpleName(), "display-width: " + width + ", height: " + height);
                String simpleName = this.activity.getClass().getSimpleName();
                StringBuilder sb = new StringBuilder();
                sb.append("status bar: ");
                sb.append(this.activity.rectV);
                sb.append(", title bar: ");
                sb.append(this.activity.rectW);
                sb.append(", main window: ");
                sb.append(this.activity.rectX);
                Log.d(simpleName, sb.toString());
                this.activity.onPostInit();
                return;
        }
    }
}
