/*
 * Dialog button listener where kind picks the action. Kind 0 shares the text held in second
 * through a chooser launched with the request's context. Any other kind confirms a JavaScript
 * prompt with whatever the EditText holds.
 */
package unnamed;

import android.content.DialogInterface;
import android.content.Intent;
import android.webkit.JsPromptResult;
import android.widget.EditText;

public final class DialogClickHandler extends Object implements DialogInterface.OnClickListener
{
	public final Object first;
	public final Object second;
	public final byte kind;

	public DialogClickHandler(Object first, Object second, byte kind)
	{
		this.kind = kind;
		this.first = first;
		this.second = second;
	}

	@Override
	public final void onClick(DialogInterface dialog, int which)
	{
		final byte kind = this.kind;
		final Object first = this.first;
		final Object second = this.second;

		switch (kind)
		{
		case 0:
		{
			// For kind 0, first must be a ShareRequest and second a String, or these casts fail.
			final ShareRequest request = (ShareRequest)first;
			final String text = (String)second;
			final DatabaseConstants system = AppContext.instance.constants;
			final Intent intent = Intent.createChooser(new Intent(Intent.ACTION_SEND)
				.setType("text/plain")
				.putExtra(Intent.EXTRA_TEXT, text), "Share via");
			DatabaseConstants.launch(request.context, intent);

			break;
		}

		default:
		{
			// Here first must be a JsPromptResult and second an EditText.
			final String keyphrase = ((EditText)second).getText().toString();
			((JsPromptResult)first).confirm(keyphrase);

			break;
		}
		}
	}
}
