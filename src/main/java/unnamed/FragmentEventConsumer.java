package unnamed;

import android.content.res.Configuration;

public final class FragmentEventConsumer
	implements ValueConsumer
{

	public final byte eventType;
	public final androidx.fragment.app.c fragment;

	public FragmentEventConsumer(androidx.fragment.app.c c1, byte byte0)
	{
		eventType = byte0;
		fragment = c1;
	}

	@Override
	public final void accept(Object obj)
	{
		byte byte0 = eventType;
		androidx.fragment.app.c c1 = fragment;
		switch (byte0)
		{
		default:
			obj = (Flag)obj;
			if (c1.I())
			{
				boolean enabled = ((Flag) (obj)).enabled;
				c1.s(false);
			}
			break;

		case 1:
			obj = (Integer)obj;
			if (c1.I() && ((Integer) (obj)).intValue() == 80)
			{
				c1.m(false);
				return;
			}
			break;

		case 2:
			obj = (MultiWindowModeInfo)obj;
			if (c1.I())
			{
				boolean inMultiWindowMode = ((MultiWindowModeInfo) (obj)).inMultiWindowMode;
				c1.n(false);
				return;
			}
			break;

		case 0:
			obj = (Configuration)obj;
			if (c1.I())
			{
				c1.i(false);
				return;
			}
			break;
		}
	}
}
