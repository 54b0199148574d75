/*
 * Forwards touches that land outside a dialog's content area to the dialog as outside events, and
 * leaves touches inside unconsumed.
 */
package unnamed;

import android.app.Dialog;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.Build;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

public final class DialogTouchOutsideListener implements View.OnTouchListener {
    public final Dialog dialog;
    public final int left;
    public final int top;
    public final int touchSlop;

    public DialogTouchOutsideListener(Dialog dialog, Rect rect) {
        this.dialog = dialog;
        this.left = rect.left;
        this.top = rect.top;
        this.touchSlop = ViewConfiguration.get(dialog.getContext()).getScaledWindowTouchSlop();
    }

    @Override // android.view.View.OnTouchListener
    public final boolean onTouch(View view, MotionEvent motionEvent) {
        View contentView = view.findViewById(android.R.id.content);
        // The content view's position is shifted by the rect's left and top from construction to
        // place its bounds in the touch's coordinates.
        int contentLeft = contentView.getLeft() + this.left;
        int contentTop = contentView.getTop() + this.top;
        RectF contentBounds = new RectF(contentLeft, contentTop, contentLeft + contentView.getWidth(), contentTop + contentView.getHeight());
        if (contentBounds.contains(motionEvent.getX(), motionEvent.getY())) {
            return false;
        }
        // A copy is changed so that the original event seen by other handlers stays intact.
        MotionEvent outsideEvent = MotionEvent.obtain(motionEvent);
        if (motionEvent.getAction() == MotionEvent.ACTION_UP) {
            outsideEvent.setAction(MotionEvent.ACTION_OUTSIDE);
        }
        if (Build.VERSION.SDK_INT < 28) {
            // older versions need a down event placed beyond the touch slop to count as outside
            outsideEvent.setAction(MotionEvent.ACTION_DOWN);
            // With a touch slop of 16, the event is placed at (-17, -17), just past the slop.
            float outside = -this.touchSlop - 1;
            outsideEvent.setLocation(outside, outside);
        }
        view.performClick();
        // The dialog's handling result becomes this listener's return value.
        return this.dialog.onTouchEvent(outsideEvent);
    }
}
