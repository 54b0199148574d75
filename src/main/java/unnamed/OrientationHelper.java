/*
 * Gives layout code orientation-independent measurements through abstract getters. createHelper
 * maps orientation 0 or 1 to an OrientationHelperAdapter and logs and returns null for any other
 * value. Each non-abstract on* hook null-checks its state and then throws IllegalStateException,
 * so only subclasses that override the hooks can use them. There are two constructors: one stores
 * a LayoutManagerHelper and a fresh Rect, and the other sets all three fields from its arguments.
 */
package unnamed;

import android.graphics.Rect;
import android.view.View;

public abstract class OrientationHelper {
    /**
     * Stored in mLastTotalSpace to mean that no total space has been recorded yet.
     */
    private static final int INVALID_SIZE = Integer.MIN_VALUE;
    public final Object mLayoutManager;
    public int mLastTotalSpace;
    public final Object mTmpRect;

    public OrientationHelper(LayoutManagerHelper layoutManagerHelper) {
        this.mLastTotalSpace = INVALID_SIZE;
        this.mTmpRect = new Rect();
        this.mLayoutManager = layoutManagerHelper;
    }

    public static OrientationHelper createHelper(
            LayoutManagerHelper layoutManagerHelper, int orientation) {
        // For example, orientation 2 logs "invalid orientation" and returns null, so callers must
        // check for null.
        switch (orientation) {
            case 0:
                return new OrientationHelperAdapter(layoutManagerHelper, (byte) 0);
            case 1:
                return new OrientationHelperAdapter(layoutManagerHelper, (byte) 1);
            default:
                ErrorReporter2.log("invalid orientation");
                return null;
        }
    }

    public abstract int getDecoratedStart(View view);

    public void onItemsChanged(RecyclerState recyclerState) {
        // getClass() throws NullPointerException for a null state before the IllegalStateException
        // is reached. The same pattern repeats in every hook below.
        recyclerState.getClass();

        throw new IllegalStateException("NOP delegate should never be called");
    }

    public AnchorInfo onCreateAnchor(RecyclerState recyclerState) {
        recyclerState.getClass();

        throw new IllegalStateException("NOP delegate should never be called");
    }

    public abstract void offsetChildren(int offset);

    public abstract int getTotalSpace();

    public abstract int getEndAfterPadding();

    public abstract int getStartAfterPadding();

    public abstract int getDecoratedMeasurement(View view);

    public abstract int getDecoratedMeasurementInOther(View view);

    public abstract int getEndPadding();

    public abstract int getStartPadding();

    public void onMeasure(RecyclerState recyclerState) {
        recyclerState.getClass();

        throw new IllegalStateException("NOP delegate should never be called");
    }

    public void onLayout(RecyclerState recyclerState) {
        recyclerState.getClass();

        throw new IllegalStateException("NOP delegate should never be called");
    }

    public void onScroll(RecyclerState recyclerState) {
        recyclerState.getClass();

        throw new IllegalStateException("NOP delegate should never be called");
    }

    public void onScrollBy(RecyclerState recyclerState) {
        recyclerState.getClass();

        throw new IllegalStateException("NOP delegate should never be called");
    }

    public void onScrollStop(RecyclerState recyclerState) {
        recyclerState.getClass();

        throw new IllegalStateException("NOP delegate should never be called");
    }

    public abstract int getDecoratedEnd(View view);

    public abstract int getViewStart(View view);

    public abstract int getViewEnd(View view);

    public abstract int getMode();

    public abstract int getModeInOther();

    /**
     * Strings are stored in the Object fields, and mLastTotalSpace takes the caller's value
     * instead of INVALID_SIZE.
     */
    public OrientationHelper(int lastTotalSpace, String layoutManager, String tmpRect) {
        this.mLastTotalSpace = lastTotalSpace;
        this.mLayoutManager = layoutManager;
        this.mTmpRect = tmpRect;
    }
}
