/*
 * Smooth scroller that changes behaviour by mode: mode 0 treats the target as a
 * CarouselLayoutManager and takes scroll offsets and direction from it, while mode 1 treats the
 * target as a LiteState, fixes the speed, caps e at 100 and builds the action in h. Any mode not
 * handled by a method falls back to the n40 superclass, so mode 1 still uses the superclass b, c
 * and f, and mode 0 uses the superclass d, e and h.
 */
package unnamed;

import android.content.Context;
import android.graphics.PointF;
import android.util.DisplayMetrics;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.carousel.CarouselLayoutManager;

public final class CarouselSmoothScroller extends n40 {

    public final byte mode;
    public final Object target;

    public CarouselSmoothScroller(byte mode, Context context, Object target) {
        super(context);
        this.mode = mode;
        this.target = target;
    }

    @Override
    public final int b(View view, int snapPreference) {
        switch (mode){
            case 0:
                CarouselLayoutManager carouselLayoutManager = (CarouselLayoutManager)target;
                int dx=0;
                // The horizontal offset is computed only when u is non-null and O0() is true,
                // otherwise 0 is returned; dx is p minus the L0 value for the view's position,
                // truncated to int.
                if (carouselLayoutManager.u != null && carouselLayoutManager.O0()) {
                    int position = LayoutManagerHelper.getPosition(view);
                    float centerDistance = carouselLayoutManager.L0(position, carouselLayoutManager.K0(position));
                    dx = ((int) (carouselLayoutManager.p - centerDistance));
                }
                return dx;
            default:
                return super.b(view, snapPreference);
        }
    }

    @Override
    public final int c(View view, int snapPreference) {
        switch (mode){
            case 0:
                CarouselLayoutManager carouselLayoutManager = (CarouselLayoutManager)target;
                int dy=0;
                // The vertical offset uses the opposite O0() test, so for one carousel state only
                // one of b and c can return a non-zero offset.
                if (carouselLayoutManager.u != null && !carouselLayoutManager.O0()) {
                    int position = LayoutManagerHelper.getPosition(view);
                    float centerDistance = carouselLayoutManager.L0(position, carouselLayoutManager.K0(position));
                    dy = ((int) (carouselLayoutManager.p - centerDistance));
                }
                return dy;
            default:
                return super.c(view, snapPreference);
        }

    }

    @Override
    public final float d(DisplayMetrics displayMetrics) {
        switch (mode){
            case 1:
                // Mode 1 divides 100 by densityDpi, so at 400 dpi this returns 0.25 regardless of
                // the superclass value.
                return 100.0f / displayMetrics.densityDpi;
            default:
                return super.d(displayMetrics);
        }

    }

    @Override
    public final int e(int distance) {
        switch (mode){
            case 1:
                // The cap of 100 on the superclass value bounds the time computed in h.
                return Math.min(100, super.e(distance));
            default:
                return super.e(distance);
        }

    }

    @Override
    public final PointF f(int targetPosition) {
        switch (mode){
            case 0:
                // Mode 0 asks the carousel itself for the direction vector toward targetPosition.
                return ((CarouselLayoutManager)target).a(targetPosition);
            default:
                return super.f(targetPosition);
        }

    }


    @Override
    public final void h(View targetView, nf0 action) {
        switch (mode){
            case 1:
                LiteState liteState = (LiteState)target;
                // LiteState computes the x and y distances needed to move targetView into place,
                // using the recycler view's F field.
                int[] distanceToCenter = liteState.distanceToTarget(((RecyclerView) liteState.recyclerView).F, targetView);
                int dx = distanceToCenter[0];
                int dy = distanceToCenter[1];
                // Because e is capped at 100 in mode 1, time never exceeds ceil(100 / 0.3356) = 298.
                int time =(int)Math.ceil(e(Math.max(Math.abs(dx), Math.abs(dy))) / 0.3356);
                // With no distance the time is 0 and action is left untouched; for example, if e
                // returns 50 the time is ceil(50 / 0.3356) = 149 and action gets dx, dy, 149, the
                // inherited field j, and a true flag.
                if (time > 0){
                    action.a = dx;
                    action.b = dy;
                    action.c = time;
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
