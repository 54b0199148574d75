/*
 * Animator listener that records in canceled whether the animation it listens to was canceled;
 * nothing in this class resets the flag once set.
 */
package unnamed;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;

public final class CancelTrackingListener extends AnimatorListenerAdapter
{

	public boolean canceled;

	@Override
	public final void onAnimationCancel(Animator animator)
	{
		canceled = true;
	}

	@Override
	public final void onAnimationEnd(Animator animator)
	{
		throw null;
	}

	@Override
	public final void onAnimationStart(Animator animator)
	{
		throw null;
	}

	public CancelTrackingListener(Object visibilityAnimator)
	{
		super();
	}
}
