/*
 * Orientation helper in which mode 0 works on the horizontal axis and every other mode on the
 * vertical one. It answers child edges and sizes that include decoration insets and margins, along
 * with parent size, padding and measure modes, all read from the LayoutManagerHelper held in the
 * inherited field b. Methods o and p use the inherited Rect in c as scratch space for
 * getDecoratedBoundsWithMargins, so each call overwrites it. Method q moves the children along the
 * active axis.
 */
package unnamed;

import android.graphics.Rect;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

public final class OrientationHelperAdapter extends bc0 {

    public final byte mode;

    /**
     * Only mode 0 is checked anywhere in this class, so every other byte value behaves as
     * vertical.
     */
    public OrientationHelperAdapter(final LayoutManagerHelper layoutManagerHelper, byte mode) {
        super(layoutManagerHelper);
        this.mode = mode;
    }

    @Override
    public final int d(View view) {

        // d returns the end edge on the active axis: the view's right or bottom, plus the
        // decoration inset on that side, plus the margin on that side.
        switch (mode){
            case 0: {
                // 对于通过margin和decoration装饰后获取的view坐标进行处理
                // 通过view.getLayoutParams获取的margin
                ViewGroup.MarginLayoutParams localLayoutParams =
                        (RecyclerView.LayoutParams)view.getLayoutParams();
                // 通过view.getRight+decoration.right获取view对于item的右边界距离
                int rightEdge = view.getRight() + ((RecyclerView.LayoutParams)view.getLayoutParams()).mDecorInsets.right;
                // 再通过上面获取的localLayoutParams获取margin.right
                int rightMargin = localLayoutParams.rightMargin;
                // 加上rightMargin后获取到最后的右边界
                return rightEdge + rightMargin;
            }
            default: {
                ViewGroup.MarginLayoutParams params =
                        (RecyclerView.LayoutParams)view.getLayoutParams();
                // For example, bottom 200, decoration bottom 4 and bottomMargin 8 give 212.
                int viewBottomBorder = view.getBottom() + ((RecyclerView.LayoutParams)view.getLayoutParams()).mDecorInsets.bottom;
                return viewBottomBorder + params.bottomMargin;
            }
        }

    }

    @Override
    public final int e(View view) {
        // Size along the active axis is the decorated measured width or height plus both margins
        // on that axis; for example, width 100 with margins 6 and 4 gives 110.
        ViewGroup.MarginLayoutParams localLayoutParams
                = (RecyclerView.LayoutParams)view.getLayoutParams();
        int measurement;
        switch (mode) {
            case 0:
                measurement = LayoutManagerHelper.getDecoratedMeasuredWidth(view)
                        + localLayoutParams.leftMargin + localLayoutParams.rightMargin;
                break;
            default:
                measurement = LayoutManagerHelper.getDecoratedMeasuredHeight(view) + localLayoutParams.topMargin
                        + localLayoutParams.bottomMargin;
        }
        return measurement;
    }

    @Override
    public final int f(View view) {
        ViewGroup.MarginLayoutParams localLayoutParams
                = (RecyclerView.LayoutParams)view.getLayoutParams();
        int measurement;
        // f is the cross-axis counterpart of e: mode 0 adds the vertical margins to the height,
        // and other modes add the horizontal margins to the width.
        switch (mode) {
            case 0:
                measurement = LayoutManagerHelper.getDecoratedMeasuredHeight(view) + localLayoutParams.topMargin;
                return measurement + localLayoutParams.bottomMargin;
            default:
                measurement = LayoutManagerHelper.getDecoratedMeasuredWidth(view) + localLayoutParams.leftMargin;
                return measurement + localLayoutParams.rightMargin;
        }
    }

    @Override
    public final int g(View view) {

        // g mirrors d for the start edge: it subtracts the decoration inset on that side and then
        // the margin on that side.
        switch (mode){
            case 0: {
                ViewGroup.MarginLayoutParams localLayoutParams =
                        (RecyclerView.LayoutParams)view.getLayoutParams();
                // 通过view.getLeft-decoration.left获取view对于item的左边界距离
                int leftEdge = view.getLeft() - ((RecyclerView.LayoutParams)view.getLayoutParams()).mDecorInsets.left;
                // 再通过上面获取的localLayoutParams获取leftMargin
                int leftMargin = localLayoutParams.leftMargin;
                // leftBorderDistance-leftMargin后获取到最后的左边界
                return leftEdge - leftMargin;
            }
            default: {
                ViewGroup.MarginLayoutParams params =
                        (RecyclerView.LayoutParams)view.getLayoutParams();
                // For example, top 50, decoration top 4 and topMargin 8 give 38.
                int viewTopBorder = view.getTop() - ((RecyclerView.LayoutParams)view.getLayoutParams()).mDecorInsets.top;
                return viewTopBorder - params.topMargin;
            }
        }

    }

    @Override
    public final int h() {
        // Returns the full width or height of the manager without removing any padding.
        switch (mode){
            case 0:
                return ((LayoutManagerHelper)b).width;
            default:
                return ((LayoutManagerHelper)b).height;
        }
    }

    @Override
    public final int i() {
        // The end of the content area is the size minus the end padding; for example, width 1080
        // with paddingRight 24 gives 1056.
        int end=0;
        switch (mode){
            case 0:
                LayoutManagerHelper horizontalManager = (LayoutManagerHelper)this.b;
                end = horizontalManager.width - horizontalManager.getPaddingRight();
                break;
            default:
                LayoutManagerHelper verticalManager = (LayoutManagerHelper)this.b;
                end = verticalManager.height - verticalManager.getPaddingBottom();
                break;
        }
        return end;
    }

    @Override
    public final int j() {
        // Padding on the end side of the active axis: right in mode 0, bottom otherwise.
        int padding = 0;
        switch (mode){
            case 0:
                padding = ((LayoutManagerHelper)b).getPaddingRight();
                break;
            default:
                padding = ((LayoutManagerHelper)b).getPaddingBottom();
                break;
        }
        return padding;
    }

    @Override
    public final int k() {
        // mode指的是当前实际滚动方向的尺寸模式
        int measureMode = 0;
        switch (mode){
            case 0:
                measureMode = ((LayoutManagerHelper)this.b).widthMode;
                break;
            default:
                measureMode = ((LayoutManagerHelper)this.b).heightMode;
                break;
        }
        return measureMode;
    }

    @Override
    public final int l() {
        // modeInOther指当前方向以外的方向的尺寸模式
        int measureMode = 0;
        // The opposite of k: the two methods always return the width and height measure modes
        // swapped.
        switch (mode){
            case 0:
                measureMode = ((LayoutManagerHelper)this.b).heightMode;
                break;
            default:
                measureMode = ((LayoutManagerHelper)this.b).widthMode;
                break;
        }
        return measureMode;
    }

    @Override
    public final int m() {
        // Padding on the start side of the active axis: left in mode 0, top otherwise.
        int padding = 0;
        switch (mode){
            case 0:
                padding = ((LayoutManagerHelper)b).getPaddingLeft();
                break;
            default:
                padding = ((LayoutManagerHelper)b).getPaddingTop();
                break;
        }
        return padding;
    }

    @Override
    public final int n() {
        // Usable space is the size minus both paddings; for example, height 1920 with paddingTop
        // 48 and paddingBottom 96 gives 1776.
        int space = 0;
        switch (mode){
            case 0:
                LayoutManagerHelper horizontalManager = (LayoutManagerHelper)this.b;
                space = horizontalManager.width - horizontalManager.getPaddingLeft() - horizontalManager.getPaddingRight();
                break;
            default:
                LayoutManagerHelper verticalManager = (LayoutManagerHelper)this.b;
                space = verticalManager.height - verticalManager.getPaddingTop() - verticalManager.getPaddingBottom();
                break;
        }
        return space;
    }

    /**
     * 返回child的右/下边界坐标
     */
    @Override
    public final int o(View view) {
        // 调用layoutManagerHelper的getDecoratedBoundsWithMargins
        // 最后的返回view各个边的坐标
        Object localRect = this.c;
        // The bounds are written into the shared Rect c before right or bottom is read, so the
        // result already includes decorations and margins.
        LayoutManagerHelper layoutManagerHelper = (LayoutManagerHelper)this.b;
        switch (mode){
            case 0:
                layoutManagerHelper.getDecoratedBoundsWithMargins(view, (Rect)localRect);
                return ((Rect)localRect).right;
            default:
                layoutManagerHelper.getDecoratedBoundsWithMargins(view, (Rect)localRect);
                return ((Rect)localRect).bottom;
        }
    }

    @Override
    public final int p(View view) {
        // 调用layoutManagerHelper的getDecoratedBoundsWithMargins
        // 最后的返回view各个边的坐标
        Object localRect = this.c;
        // The left/top counterpart of o, which writes into the same Rect c.
        LayoutManagerHelper layoutManagerHelper = (LayoutManagerHelper)this.b;
        switch (mode){
            case 0:
                layoutManagerHelper.getDecoratedBoundsWithMargins(view, (Rect)localRect);
                return ((Rect)localRect).left;
            default:
                layoutManagerHelper.getDecoratedBoundsWithMargins(view, (Rect)localRect);
                return ((Rect)localRect).top;
        }

    }

    @Override
    public final void q(int offset) {
        // 就是直接调用LayoutManager的方法
        switch (mode){
            // The offset, positive or negative, is passed unchanged to the offset call for the
            // active axis.
            case 0:
                ((LayoutManagerHelper)this.b).offsetChildrenHorizontal(offset);
                break;
            default:
                ((LayoutManagerHelper)this.b).offsetChildrenVertical(offset);
                break;
        }
    }
}
