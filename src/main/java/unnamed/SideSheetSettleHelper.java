/*
 * Coalesces settle requests for a SideSheetBehavior. Each request keeps only the latest state, and
 * posts settleRunnable for the next animation frame only while posted is false.
 */
package unnamed;

import android.view.View;

import com.google.android.material.sidesheet.SideSheetBehavior;

public final class SideSheetSettleHelper {
    public byte state;
    public boolean posted;
    public final SideSheetBehavior sheet;
    public final ActionRunnable settleRunnable;

    public SideSheetSettleHelper(SideSheetBehavior sheet) {
        this.sheet = sheet;
        this.settleRunnable = new ActionRunnable(this, (byte) 16);
    }

    public final void requestSettle(int state) {
        // Requests are dropped when p or its get() result is null.
        if (this.sheet.p != null && this.sheet.p.get() != null) {
            this.state = (byte) state;
            if (!this.posted) {
                ((View) this.sheet.p.get()).postOnAnimation(this.settleRunnable);
                this.posted = true;
            }
        }
    }
}
