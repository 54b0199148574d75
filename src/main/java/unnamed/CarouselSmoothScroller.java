package unnamed;

import android.content.Context;
import android.graphics.PointF;
import android.util.DisplayMetrics;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.carousel.CarouselLayoutManager;

/**
 * In mode 0, target must be a CarouselLayoutManager; in mode 1, a LiteState. Other mode and method
 * pairs defer to the parent.
 */
public final class CarouselSmoothScroller extends n40 {

    public final byte mode;
    public final Object target;

    public CarouselSmoothScroller(byte paramInt, Context context, Object paramObject) {
        super(context);
        this.mode = paramInt;
        this.target = paramObject;
    }

    @Override
    public final int b(View view, int i) {
        switch (mode){
            case 0:
                CarouselLayoutManager carouselLayoutManager = (CarouselLayoutManager)target;
                int dx=0;
                // dx is non-zero only when u is set and O0() holds. c tests the negated O0(), so
                // at most one of dx and dy is non-zero.
                if (carouselLayoutManager.u != null && carouselLayoutManager.O0()) {
                    int s = LayoutManagerHelper.getPosition(view);
                    float centerDistance = carouselLayoutManager.L0(s, carouselLayoutManager.K0(s));
                    dx = ((int) (carouselLayoutManager.p - centerDistance));
                }
                return dx;
            default:
                return super.b(view, i);
        }
    }

    @Override
    public final int c(View view, int i) {
        switch (mode){
            case 0:
                CarouselLayoutManager carouselLayoutManager = (CarouselLayoutManager)target;
                int dy=0;
                if (carouselLayoutManager.u != null && !carouselLayoutManager.O0()) {
                    int s = LayoutManagerHelper.getPosition(view);
                    float centerDistance = carouselLayoutManager.L0(s, carouselLayoutManager.K0(s));
                    dy = ((int) (carouselLayoutManager.p - centerDistance));
                }
                return dy;
            default:
                return super.c(view, i);
        }

    }

    @Override
    public final float d(DisplayMetrics paramDisplayMetrics) {
        switch (mode){
            case 1:
                // A densityDpi of 400 gives 0.25.
                return 100.0f / paramDisplayMetrics.densityDpi;
            default:
                return super.d(paramDisplayMetrics);
        }

    }

    @Override
    public final int e(int paramInt) {
        switch (mode){
            case 1:
                return Math.min(100, super.e(paramInt));
            default:
                return super.e(paramInt);
        }

    }

    @Override
    public final PointF f(int i) {
        switch (mode){
            case 0:
                return ((CarouselLayoutManager)target).a(i);
            default:
                return super.f(i);
        }

    }


    @Override
    public final void h(View targetView, nf0 action) {
        switch (mode){
            case 1:
                LiteState liteState = (LiteState)target;
                int[] distanceToCenter = liteState.distanceToTarget(((RecyclerView) liteState.recyclerView).F, targetView);
                int dx = distanceToCenter[0];
                int dy = distanceToCenter[1];
                // Because e is capped at 100 in mode 1, d never exceeds ceil(100 / 0.3356) = 298.
                int d =(int)Math.ceil(e(Math.max(Math.abs(dx), Math.abs(dy))) / 0.3356);
                // At zero distance the action is left unchanged.
                if (d > 0){
                    action.a = dx;
                    action.b = dy;
                    action.c = d;
                    action.e = j;
                    action.f = true;
                }
                break;
            default:
                super.h(targetView, action);
                break;
        }

    }

}
