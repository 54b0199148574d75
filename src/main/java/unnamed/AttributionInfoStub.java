package unnamed;

import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;

import java.util.ArrayList;
import java.util.List;

public final class AttributionInfoStub extends BaseBinderStub
	implements AttributionInfo
{

	public final ArrayList attributionItems;
	public final ArrayList attributionValues;
	public final int backgroundColor;
	public final int gravity;
	public final int padding;
	public final String text;
	public final int textColor;
	public final int textSize;

	public AttributionInfoStub(String s, List list, Integer integer, Integer integer1, Integer integer2, int i, int j)
	{
		super("com.google.android.gms.ads.internal.formats.client.IAttributionInfo");
		attributionItems = new ArrayList();
		attributionValues = new ArrayList();
		text = s;
		for (int k = 0; k < list.size(); k++)
		{
			AttributionItem item = (AttributionItem)list.get(k);
			attributionItems.add(item);
			attributionValues.add(item);
		}

		int l;
		if (integer != null)
		{
			l = integer.intValue();
		} else
		{
			l = -3355444;
		}
		backgroundColor = l;
		if (integer1 != null)
		{
			l = integer1.intValue();
		} else
		{
			l = -15946034;
		}
		textColor = l;
		if (integer2 != null)
		{
			l = integer2.intValue();
		} else
		{
			l = 12;
		}
		textSize = l;
		padding = i;
		gravity = j;
	}

	public static AttributionInfo asInterface(IBinder ibinder)
	{
		if (ibinder == null)
		{
			return null;
		}
		IInterface iinterface = ibinder.queryLocalInterface("com.google.android.gms.ads.internal.formats.client.IAttributionInfo");
		if (iinterface instanceof AttributionInfo)
		{
			return (AttributionInfo)iinterface;
		} else
		{
			return new AttributionInfoProxy(ibinder);
		}
	}

	@Override
	public final boolean onTransact(int i, Parcel parcel, Parcel parcel1)
	{
		if (i != 2)
		{
			if (i != 3)
			{
				return false;
			}
			parcel1.writeNoException();
			parcel1.writeList(attributionValues);
		} else
		{
			parcel1.writeNoException();
			parcel1.writeString(text);
		}
		return true;
	}

	@Override
	public final String getText()
	{
		return text;
	}

	@Override
	public final ArrayList getAttributionValues()
	{
		return attributionValues;
	}
}
