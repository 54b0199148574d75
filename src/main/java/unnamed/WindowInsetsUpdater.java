/*
 * In mode 0, asks the activity to refresh its layout. Otherwise, splits the display into status
 * bar, title bar and main window rectangles, stores them on the activity, logs them, and then
 * calls onPostInit.
 */
package unnamed;

import android.graphics.Point;
import android.graphics.Rect;
import android.util.Log;
import android.view.Display;
import android.view.View;
import android.view.Window;

import de.peldatec.common.android.ActivityExt;

public final class WindowInsetsUpdater implements Runnable {

    // 0: refreshes the activity's layout, otherwise measures the window areas
    public final byte mode;
    public final ActivityExt activity;

    public WindowInsetsUpdater(ActivityExt activity, byte mode) {
        this.mode = mode;
        this.activity = activity;
    }

    @Override
    public final void run() {
        switch (this.mode) {
            case 0:
                this.activity.refreshLayout();
                return;
            default:
                Display display = this.activity.getWindowManager().getDefaultDisplay();
                Point size = new Point();
                display.getSize(size);
                // The default display's size sets the width shared by all three rectangles and the
                // main window's bottom.
                Rect displayRect = new Rect(0, 0, size.x, size.y);
                int width = displayRect.width();
                int height = displayRect.height();
                Window window = this.activity.getWindow();
                Rect visibleFrame = new Rect();
                window.getDecorView().getWindowVisibleDisplayFrame(visibleFrame);
                View contentView = window.findViewById(android.R.id.content);
                int contentTop = contentView.getTop();
                // The top of the visible frame is taken as the status bar height.
                this.activity.statusBarRect = new Rect(0, 0, width, visibleFrame.top);
                int bottom = this.activity.statusBarRect.bottom;
                // The title bar starts at the status bar's bottom and extends by the content
                // view's top; with a 63 px status bar and a content top of 147, it spans y 63 to
                // 210.
                this.activity.titleBarRect = new Rect(0, bottom, width, contentTop + bottom);
                this.activity.mainWindowRect = new Rect(0, this.activity.titleBarRect.bottom, width, height);
                Log.d(this.activity.getClass().getSimpleName(), "display-width: " + width + ", height: " + height);
                String simpleName = this.activity.getClass().getSimpleName();
                StringBuilder sb = new StringBuilder();
                sb.append("status bar: ");
                sb.append(this.activity.statusBarRect);
                sb.append(", title bar: ");
                sb.append(this.activity.titleBarRect);
                sb.append(", main window: ");
                sb.append(this.activity.mainWindowRect);
                Log.d(simpleName, sb.toString());
                // onPostInit runs only after all three rectangles are set, so it can read them.
                this.activity.onPostInit();
                return;
        }
    }
}
