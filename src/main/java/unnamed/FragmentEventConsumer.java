/*
 * Routes one incoming value to the fragment by the event type fixed at construction; each branch
 * acts only when fragment.I() returns true, then calls one fragment method with false.
 */
package unnamed;

import android.content.res.Configuration;

public final class FragmentEventConsumer
	implements ValueConsumer
{

	public final byte eventType;
	public final androidx.fragment.app.c fragment;

	public FragmentEventConsumer(androidx.fragment.app.c fragment, byte eventType)
	{
		this.eventType = eventType;
		this.fragment = fragment;
	}

	@Override
	public final void accept(Object obj)
	{
		// The value must match the event type (0 Configuration, 1 Integer, 2 MultiWindowModeInfo,
		// any other Flag), or the cast throws ClassCastException.
		switch (eventType)
		{
		default:
			obj = (Flag)obj;
			if (fragment.I())
			{
				boolean enabled = ((Flag) (obj)).enabled;
				fragment.s(false);
			}
			break;

		case 1:
			obj = (Integer)obj;
			// Any Integer other than 80 is ignored; for example 40 does nothing.
			if (fragment.I() && ((Integer) (obj)).intValue() == 80)
			{
				fragment.m(false);
				return;
			}
			break;

		case 2:
			obj = (MultiWindowModeInfo)obj;
			if (fragment.I())
			{
				boolean inMultiWindowMode = ((MultiWindowModeInfo) (obj)).inMultiWindowMode;
				fragment.n(false);
				return;
			}
			break;

		case 0:
			obj = (Configuration)obj;
			if (fragment.I())
			{
				fragment.i(false);
				return;
			}
			break;
		}
	}
}
