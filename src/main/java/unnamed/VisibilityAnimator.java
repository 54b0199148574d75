/*
 * Abstract base for show and hide animations over a primary and secondary AnimatedView. It holds
 * the running animator, a progress value, a byte state and separate listener lists for start, end
 * and cancel. Subclasses supply the animator sets and the cancel behaviour.
 */
package unnamed;

import android.animation.Animator;
import android.animation.AnimatorSet;

import com.google.android.material.R;

import java.util.ArrayList;

public abstract class VisibilityAnimator {

  public static final int MOTION_DURATION_LONG;
  public static final int MOTION_EASING_EMPHASIZED;
  public static final int MOTION_DURATION_MEDIUM;
  public static final int MOTION_EASING_ACCELERATE;
  public Animator currentAnimator;
  public AnimatedView primaryView;
  public AnimatedView secondaryView;
  public float progress;
  public byte state;
  /**
   * These are raw ArrayLists, so the declaration fixes no element type.
   */
  public ArrayList startListeners;
  public ArrayList endListeners;
  public ArrayList cancelListeners;

  static {
    // Touches AnimationSettings so it is initialized first.
    AnimationLogger logger = AnimationSettings.LOGGER;
    // These hold theme attribute resource ids from Material's R.attr, not the duration or easing
    // values themselves.
    MOTION_DURATION_LONG = R.attr.motionDurationLong2;
    MOTION_EASING_EMPHASIZED = R.attr.motionEasingEmphasizedInterpolator;
    MOTION_DURATION_MEDIUM = R.attr.motionDurationMedium1;
    MOTION_EASING_ACCELERATE = R.attr.motionEasingEmphasizedAccelerateInterpolator;
  }

  public abstract AnimatorSet createShowAnimator(AnimatedView view, float f, float f2);

  public abstract AnimatorSet createHideAnimator(float f, float f2, float f3,
      int i, int i2);

  public abstract void cancel();
}
