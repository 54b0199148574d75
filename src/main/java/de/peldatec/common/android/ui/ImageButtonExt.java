/*
 * A vertical LinearLayout that acts as one clickable, focusable button, with an image centred
 * above a centred text label.
 */
package de.peldatec.common.android.ui;

import android.content.Context;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * A clickable button showing an image above a label.
 */
public class ImageButtonExt extends LinearLayout {
    public final ImageView image;
    public final TextView label;

    public ImageButtonExt(final Context context) {
        super(context);
        setOrientation(VERTICAL);
        setGravity(Gravity.CENTER);
        setClickable(true);
        // Focusable, so the button can be reached and pressed with keys as well as by touch.
        setFocusable(true);
        this.image = new ImageView(context);
        this.label = new TextView(context);
        this.label.setGravity(Gravity.CENTER);
        addView(this.image);
        addView(this.label);
    }
}
