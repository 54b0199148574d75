/*
 * Wraps the touch callbacks of the androidx ViewPager so any Exception from the parent
 * implementation is logged as a warning and the event is reported as unhandled rather than
 * propagating.
 */
package de.peldatec.common.android.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;

import androidx.viewpager.widget.ViewPager;

/**
 * View pager extension as a workaround for exceptions which can be thrown by the parent class
 */
public class ViewPagerExt extends ViewPager {

  public ViewPagerExt(final Context context) {
    super(context);
  }

  public ViewPagerExt(final Context context, final AttributeSet attrs) {
    super(context, attrs);
  }

  @Override
  public final boolean onInterceptTouchEvent(final MotionEvent motionEvent) {
    try {
      return super.onInterceptTouchEvent(motionEvent);
    } catch (final Exception e) {
      Log.w(this.getClass().getSimpleName(), "Exception in ViewPager.onInterceptTouchEvent", e);
      // False lets the event pass on to child views instead of being intercepted.
      return false;
    }
  }


  @Override
  public final boolean onTouchEvent(final MotionEvent motionEvent) {
    try {
      return super.onTouchEvent(motionEvent);
    } catch (final Exception e) {
      Log.w(this.getClass().getSimpleName(), "Exception in ViewPager.onTouchEvent", e);
      // False reports the event as not consumed by this view.
      return false;
    }
  }
}
