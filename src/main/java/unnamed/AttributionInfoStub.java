/*
 * Binder-side attribution data for an ad: text, an item list, colors, text size, padding and
 * gravity, with null style values replaced by defaults. Remote callers read it through onTransact,
 * which answers code 2 with the text and code 3 with the item list. asInterface turns a binder
 * into an AttributionInfo, either the local object or a proxy.
 */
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

	public AttributionInfoStub(String text, List items, Integer backgroundColor, Integer textColor, Integer textSize, int padding, int gravity)
	{
		super("com.google.android.gms.ads.internal.formats.client.IAttributionInfo");
		attributionItems = new ArrayList();
		attributionValues = new ArrayList();
		this.text = text;
		// Each element must be an AttributionItem or the cast throws, and a null list throws on
		// size(); both lists receive the same item objects in the same order.
		for (int k = 0; k < items.size(); k++)
		{
			AttributionItem item = (AttributionItem)items.get(k);
			attributionItems.add(item);
			attributionValues.add(item);
		}

		// Defaults apply only when an argument is null: a null textSize gives 12, while an
		// explicit 0 is kept as 0.
		int value;
		if (backgroundColor != null)
		{
			value = backgroundColor.intValue();
		} else
		{
			value = -3355444;
		}
		this.backgroundColor = value;
		if (textColor != null)
		{
			value = textColor.intValue();
		} else
		{
			value = -15946034;
		}
		this.textColor = value;
		if (textSize != null)
		{
			value = textSize.intValue();
		} else
		{
			value = 12;
		}
		this.textSize = value;
		this.padding = padding;
		this.gravity = gravity;
	}

	public static AttributionInfo asInterface(IBinder binder)
	{
		// A null binder yields null rather than a proxy.
		if (binder == null)
		{
			return null;
		}
		IInterface localInterface = binder.queryLocalInterface("com.google.android.gms.ads.internal.formats.client.IAttributionInfo");
		if (localInterface instanceof AttributionInfo)
		{
			return (AttributionInfo)localInterface;
		} else
		{
			return new AttributionInfoProxy(binder);
		}
	}

	@Override
	public final boolean onTransact(int code, Parcel data, Parcel reply)
	{
		if (code != 2)
		{
			if (code != 3)
			{
				return false;
			}
			reply.writeNoException();
			reply.writeList(attributionValues);
		} else
		{
			reply.writeNoException();
			reply.writeString(text);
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
