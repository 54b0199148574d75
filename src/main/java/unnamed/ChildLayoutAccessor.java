/*
 * Exposes the child count, children by index, their decorated start and end positions, and the
 * parent's start.
 */
package unnamed;

import android.view.View;

public interface ChildLayoutAccessor
{

	public abstract int getChildCount();

	public abstract int getDecoratedEnd(View view);

	public abstract View getChildAt(int i);

	public abstract int getParentStart();

	public abstract int getDecoratedStart(View view);
}
