/*
 * PopupWindow dismiss listener whose onDismiss has an empty body, so dismissing triggers no
 * action.
 */
package unnamed;

import android.widget.PopupWindow;

public final class EmptyDismissListener implements PopupWindow.OnDismissListener
{
    public EmptyDismissListener() {

    }

    @Override
    public void onDismiss() {}
}
