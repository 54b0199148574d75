package de.peldatec.common.game.android;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.view.Display;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import de.peldatec.common.android.ActivityExt;
import de.peldatec.common.android.ui.ImageButtonExt;

import unnamed.MenuClickListener;

/**
 * Defines the splash screen shown on startup of the game
 */
public class GameActivity$TitleView extends FrameLayout {

    /**
     * Splash screen: a centered title image over a bottom row of play, help and settings buttons.
     */
    public final GameActivity activity;

    public final ImageView imageView;

    /**
     * Create a new instance of our splash screen view
     * 
     * @param activity the activity showing this view
     * @param context the activity used as context of the view
     */
    public GameActivity$TitleView(GameActivity activity, final GameActivity context) {
        super(context);
        this.activity = activity;

        // Focusable in touch mode so requestFocus works on touch devices; onKeyUp and
        // GameActivity.finish both depend on this view holding focus.
        setFocusable(true);
        setFocusableInTouchMode(true);
        setClickable(true);
        requestFocus();

        final LinearLayout centerLayout = new LinearLayout(getContext());

        centerLayout.setBackgroundColor(activity.getBackgroundColor());
        centerLayout.setGravity(Gravity.CENTER);
        addView(centerLayout);
        imageView = new ImageView(getContext());
        centerLayout.addView(imageView);


        // add buttons
        final LinearLayout layout = new LinearLayout(context);

        layout.setBackgroundColor(Color.TRANSPARENT);
        layout.setGravity(Gravity.BOTTOM | Gravity.CENTER);
        final LinearLayout layoutInner = new LinearLayout(context);

        layoutInner.setBackgroundColor(Color.TRANSPARENT);
        layoutInner.setGravity(Gravity.BOTTOM | Gravity.CENTER);
        // The inner row wraps its width and fills the height, so the buttons sit at the bottom
        // center.
        layout.addView(layoutInner, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.FILL_PARENT));

        final ImageButtonExt playButton = new ImageButtonExt(activity);
        final Integer iconRes = ActivityExt.getResourceId(activity, "icon_play", "drawable");

        playButton.image.setImageResource(iconRes);
        final Integer labelRes = ActivityExt.getResourceId(activity, "label_play", "string");

        // A resource id of 0 means there is no such string; the button then shows only its icon.
        if (labelRes != 0) {
            playButton.label.setText(labelRes);
        }
        playButton.setOnClickListener(new MenuClickListener(activity, (byte) 0));
        // Tags 1 to 3 identify the play, help and settings buttons.
        playButton.setTag(1);

        layoutInner.addView(playButton);
        final ImageButtonExt helpButton = new ImageButtonExt(activity);
        final Integer iconRes1 = ActivityExt.getResourceId(activity, "icon_help", "drawable");

        helpButton.image.setImageResource(iconRes1);
        final Integer labelRes1 = ActivityExt.getResourceId(activity, "label_help", "string");

        if (labelRes1 != 0) {
            helpButton.label.setText(labelRes1);
        }
        helpButton.setOnClickListener(new MenuClickListener(activity, (byte) 1));
        helpButton.setTag(2);
        layoutInner.addView(helpButton);

        final ImageButtonExt settingsButton = new ImageButtonExt(activity);
        final Integer iconRes2 = ActivityExt.getResourceId(activity, "icon_settings", "drawable");

        settingsButton.image.setImageResource(iconRes2);
        final Integer labelRes2 = ActivityExt.getResourceId(activity, "label_settings", "string");

        if (labelRes2 != 0) {
            settingsButton.label.setText(labelRes2);
        }
        settingsButton.setOnClickListener(new MenuClickListener(activity, (byte) 2));
        settingsButton.setTag(3);
        layoutInner.addView(settingsButton);
        addView(layout);
    }

    /**
     * Load the correct image on startup
     */
    @Override
    public final void onAttachedToWindow() {
        super.onAttachedToWindow();

        final GameActivity gameActivity = activity;

        final int MAX_SIZE = 1024;

        final int drawableId = gameActivity.getTitleImageId();

        // determine the image size without decoding the image
        BitmapFactory.Options options = new BitmapFactory.Options();

        // This first pass only fills outWidth and outHeight and allocates no pixels.
        options.inJustDecodeBounds = true;
        options.inSampleSize = 1;
        options.inScaled = false;

        options.inDensity = 1;

        BitmapFactory.decodeResource(gameActivity.getResources(),
                drawableId, options);
        final int width = options.outWidth,
                height = options.outHeight;

        // choose a sample size fitting the image size
        int h = Math.max(width / MAX_SIZE, height / MAX_SIZE);
        int n = 2;

        if (h > 2) {
            n = 4;
        }

        // Decode bitmap with n size
        options.inJustDecodeBounds = false;
        options.inSampleSize = n;
        Bitmap bitmap;

        try {
            bitmap = BitmapFactory.decodeResource(gameActivity.getResources(), drawableId, options);
        } catch (OutOfMemoryError ex) {
            // retry with half the resolution
            System.gc();
            // On OutOfMemoryError it retries once at double the sample size; a second failure
            // propagates.
            options.inSampleSize = n * 2;
            bitmap = BitmapFactory.decodeResource(gameActivity.getResources(), drawableId, options);
        }

        imageView.setImageBitmap(bitmap);

        // use the activity's scale type only if the image covers the whole screen
        final Display display = gameActivity.getWindow().getWindowManager().getDefaultDisplay();
        final int screenWidth = display.getWidth(),
                screenHeight = display.getHeight();
        // The cast holds because setImageBitmap wraps the bitmap in a BitmapDrawable.
        final BitmapDrawable bmd = (BitmapDrawable) imageView.getDrawable();

        // Uses the activity's scale type only if the bitmap is at least screen size in both
        // directions, otherwise FIT_CENTER.
        imageView.setScaleType(bmd.getIntrinsicWidth() >= screenWidth && bmd.getIntrinsicHeight() >= screenHeight ? activity.scaleType : ImageView.ScaleType.FIT_CENTER);
    }

    /**
     * Make sure to release all memory we still hold
     */
    @Override
    public final void onDetachedFromWindow() {
        if (imageView != null && imageView.getDrawable() != null) {
            // Drops the bitmap reference so it can be collected; reattaching decodes it again in
            // onAttachedToWindow.
            imageView.setImageDrawable(null);
        }
        super.onDetachedFromWindow();
    }

    /**
     * Show the controls help when the start button is released
     *
     * @param keyCode the code of the released key
     * @param keyEvent Event details for the key release
     */
    @Override
    public final boolean onKeyUp(int keyCode, KeyEvent keyEvent) {
        boolean result = true;

        switch (keyCode) {
            // Releasing the Start button opens the controls help; all other keys get default
            // handling.
            case KeyEvent.KEYCODE_BUTTON_START:
                // show the controls
                activity.isRunning();
                activity.showControlsHelp();
                break;
            default:
                result = super.onKeyUp(keyCode, keyEvent);
                break;
        }

        return result;
    }
}
