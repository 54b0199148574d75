package unnamed;

import android.graphics.Rect;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

/**
 * Answers edge and size queries for one axis. Mode 0 uses left, right and width; any other mode
 * uses top, bottom and height. Views must carry RecyclerView.LayoutParams, or the casts throw.
 */
public final class OrientationHelperAdapter extends bc0 {

    public final byte mode;

    public OrientationHelperAdapter(final LayoutManagerHelper paramLayoutManagerHelper, byte paramInt) {
        super(paramLayoutManagerHelper);
        this.mode = paramInt;
    }

    /**
     * The end edge is right plus the decoration inset plus the margin, e.g. 200 + 4 + 8 = 212.
     */
    @Override
    public final int d(View paramView) {

        switch (mode){
            case 0: {
                // 对于通过margin和decoration装饰后获取的view坐标进行处理
                // 通过view.getLayoutParams获取的margin
                ViewGroup.MarginLayoutParams localLayoutParams =
                        (RecyclerView.LayoutParams)paramView.getLayoutParams();
                // 通过view.getRight+decoration.right获取view对于item的右边界距离
                int i = paramView.getRight() + ((RecyclerView.LayoutParams)paramView.getLayoutParams()).mDecorInsets.right;
                // 再通过上面获取的localLayoutParams获取margin.right
                int k = localLayoutParams.rightMargin;
                // 加上rightMargin后获取到最后的右边界
                return i + k;
            }
            default: {
                ViewGroup.MarginLayoutParams params =
                        (RecyclerView.LayoutParams)paramView.getLayoutParams();
                int viewBottomBorder = paramView.getBottom() + ((RecyclerView.LayoutParams)paramView.getLayoutParams()).mDecorInsets.bottom;
                return viewBottomBorder + params.bottomMargin;
            }
        }

    }

    /**
     * Size along the axis, including decoration and both margins.
     */
    @Override
    public final int e(View paramView) {
        ViewGroup.MarginLayoutParams localLayoutParams
                = (RecyclerView.LayoutParams)paramView.getLayoutParams();
        int i;
        switch (mode) {
            case 0:
                i = LayoutManagerHelper.getDecoratedMeasuredWidth(paramView)
                        + localLayoutParams.leftMargin + localLayoutParams.rightMargin;
                break;
            default:
                i = LayoutManagerHelper.getDecoratedMeasuredHeight(paramView) + localLayoutParams.topMargin
                        + localLayoutParams.bottomMargin;
        }
        return i;
    }

    /**
     * The same measure, taken across the axis.
     */
    @Override
    public final int f(View paramView) {
        ViewGroup.MarginLayoutParams localLayoutParams
                = (RecyclerView.LayoutParams)paramView.getLayoutParams();
        int i;
        switch (mode) {
            case 0:
                i = LayoutManagerHelper.getDecoratedMeasuredHeight(paramView) + localLayoutParams.topMargin;
                return i + localLayoutParams.bottomMargin;
            default:
                i = LayoutManagerHelper.getDecoratedMeasuredWidth(paramView) + localLayoutParams.leftMargin;
                return i + localLayoutParams.rightMargin;
        }
    }

    /**
     * The start edge is left minus the decoration inset minus the margin, e.g. 50 - 4 - 8 = 38.
     */
    @Override
    public final int g(View paramView) {

        switch (mode){
            case 0: {
                ViewGroup.MarginLayoutParams localLayoutParams =
                        (RecyclerView.LayoutParams)paramView.getLayoutParams();
                // 通过view.getLeft-decoration.left获取view对于item的左边界距离
                int i = paramView.getLeft() - ((RecyclerView.LayoutParams)paramView.getLayoutParams()).mDecorInsets.left;
                // 再通过上面获取的localLayoutParams获取leftMargin
                int j = localLayoutParams.leftMargin;
                // leftBorderDistance-leftMargin后获取到最后的左边界
                return i - j;
            }
            default: {
                ViewGroup.MarginLayoutParams params =
                        (RecyclerView.LayoutParams)paramView.getLayoutParams();
                int viewTopBorder = paramView.getTop() - ((RecyclerView.LayoutParams)paramView.getLayoutParams()).mDecorInsets.top;
                return viewTopBorder - params.topMargin;
            }
        }

    }

    /**
     * Full size along the axis, padding included.
     */
    @Override
    public final int h() {
        switch (mode){
            case 0:
                return ((LayoutManagerHelper)b).width;
            default:
                return ((LayoutManagerHelper)b).height;
        }
    }

    /**
     * Coordinate where the end padding begins.
     */
    @Override
    public final int i() {
        int i=0;
        switch (mode){
            case 0:
                LayoutManagerHelper layoutManager = (LayoutManagerHelper)this.b;
                i = layoutManager.width - layoutManager.getPaddingRight();
                break;
            default:
                LayoutManagerHelper layoutManager1 = (LayoutManagerHelper)this.b;
                i = layoutManager1.height - layoutManager1.getPaddingBottom();
                break;
        }
        return i;
    }

    @Override
    public final int j() {
        int i = 0;
        switch (mode){
            case 0:
                i = ((LayoutManagerHelper)b).getPaddingRight();
                break;
            default:
                i = ((LayoutManagerHelper)b).getPaddingBottom();
                break;
        }
        return i;
    }

    /**
     * Measure mode along the axis; l returns the mode for the other axis.
     */
    @Override
    public final int k() {
        // mode指的是当前实际滚动方向的尺寸模式
        int i = 0;
        switch (mode){
            case 0:
                i = ((LayoutManagerHelper)this.b).widthMode;
                break;
            default:
                i = ((LayoutManagerHelper)this.b).heightMode;
                break;
        }
        return i;
    }

    @Override
    public final int l() {
        // modeInOther指当前方向以外的方向的尺寸模式
        int i = 0;
        switch (mode){
            case 0:
                i = ((LayoutManagerHelper)this.b).heightMode;
                break;
            default:
                i = ((LayoutManagerHelper)this.b).widthMode;
                break;
        }
        return i;
    }

    @Override
    public final int m() {
        int i = 0;
        switch (mode){
            case 0:
                i = ((LayoutManagerHelper)b).getPaddingLeft();
                break;
            default:
                i = ((LayoutManagerHelper)b).getPaddingTop();
                break;
        }
        return i;
    }

    /**
     * Space between the paddings. Width 1080 with paddings 16 and 24 gives 1040.
     */
    @Override
    public final int n() {
        int i = 0;
        switch (mode){
            case 0:
                LayoutManagerHelper layoutManager = (LayoutManagerHelper)this.b;
                i = layoutManager.width - layoutManager.getPaddingLeft() - layoutManager.getPaddingRight();
                break;
            default:
                LayoutManagerHelper layoutManager1 = (LayoutManagerHelper)this.b;
                i = layoutManager1.height - layoutManager1.getPaddingTop() - layoutManager1.getPaddingBottom();
                break;
        }
        return i;
    }

    /**
     * 返回child的右/下边界坐标
     */
    @Override
    public final int o(View paramView) {
        // 调用layoutManagerHelper的getDecoratedBoundsWithMargins
        // 最后的返回view各个边的坐标
        Object localRect = this.c;
        // Every o and p call fills the same Rect held in c, so its contents are only valid until
        // the next call.
        LayoutManagerHelper layoutManagerHelper = (LayoutManagerHelper)this.b;
        switch (mode){
            case 0:
                layoutManagerHelper.getDecoratedBoundsWithMargins(paramView, (Rect)localRect);
                return ((Rect)localRect).right;
            default:
                layoutManagerHelper.getDecoratedBoundsWithMargins(paramView, (Rect)localRect);
                return ((Rect)localRect).bottom;
        }
    }

    @Override
    public final int p(View paramView) {
        // 调用layoutManagerHelper的getDecoratedBoundsWithMargins
        // 最后的返回view各个边的坐标
        Object localRect = this.c;
        LayoutManagerHelper layoutManagerHelper = (LayoutManagerHelper)this.b;
        switch (mode){
            case 0:
                layoutManagerHelper.getDecoratedBoundsWithMargins(paramView, (Rect)localRect);
                return ((Rect)localRect).left;
            default:
                layoutManagerHelper.getDecoratedBoundsWithMargins(paramView, (Rect)localRect);
                return ((Rect)localRect).top;
        }

    }

    /**
     * Shifts all children along this axis only.
     */
    @Override
    public final void q(int paramInt) {
        // 就是直接调用LayoutManager的方法
        switch (mode){
            case 0:
                ((LayoutManagerHelper)this.b).offsetChildrenHorizontal(paramInt);
                break;
            default:
                ((LayoutManagerHelper)this.b).offsetChildrenVertical(paramInt);
                break;
        }
    }
}
