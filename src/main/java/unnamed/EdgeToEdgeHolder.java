/*
 * Two separate helpers for laying a view out behind the system bars. applyInsets sets a view's
 * padding from the decor view's root insets right away, or, before any insets exist, installs a
 * PaddingApplier listener that applies them when they arrive. applyTo, called on an instance whose
 * delegate is an ActivityExt, takes a colour from the theme or from the view's background. It then
 * switches the status and navigation bars between light and dark appearance to match that colour.
 */
package unnamed;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.util.TypedValue;
import android.view.View;
import android.view.Window;

import androidx.core.graphics.ColorUtils;
import androidx.core.graphics.Insets;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowInsetsCompat;
import androidx.core.view.WindowInsetsControllerCompat;

import de.peldatec.common.android.ActivityExt;

/**
 * Edge-to-edge support of an ActivityExt: pads the content by the window insets and picks light or
 * dark system bars to suit the content's colour. (This was kind 5 of DelegatingHolder, whose
 * library rest stays out of the build.)
 */
public final class EdgeToEdgeHolder {
    public final byte kind;
    /**
     * Must be an ActivityExt whenever applyTo or getStatusBarColor runs, because both methods cast
     * it.
     */
    public Object delegate;

    public EdgeToEdgeHolder(Object delegate, byte kind) {
        this.kind = kind;
        this.delegate = delegate;
    }

    /**
     * Pads the view by the window's current insets. When mode is 4, the theme's action bar height
     * is added to the top, e.g. top inset 63 px plus bar 56 px gives top padding 119.
     */
    public static void applyInsets(View view, Window window, int mode) {
        int extraTop = 0;
        if (mode == 4) {
            TypedValue typedValue = new TypedValue();
            Context context = view.getContext();
            Resources.Theme theme = context.getTheme();
            // If the attribute does not resolve, the extra top padding stays 0.
            if (theme.resolveAttribute(android.R.attr.actionBarSize, typedValue, true)) {
                // complexToDimensionPixelSize converts the dimension to whole pixels for the
                // current display; for example, 56 dp at density 3 is 168 px.
                extraTop = TypedValue.complexToDimensionPixelSize(typedValue.data, context.getResources().getDisplayMetrics());
            }
        }
        View decorView = window.getDecorView();
        WindowInsetsCompat insets = ViewCompat.getRootWindowInsets(decorView);
        if (insets != null) {
            Insets values = insets.getInsets(519);
            // Each side's padding replaces the view's previous padding instead of adding to it.
            view.setPadding(values.left, values.top + extraTop, values.right, values.bottom);
        } else {
            // With no root insets yet, padding is applied later by a listener, which gets the same
            // extra top amount.
            ViewCompat.setOnApplyWindowInsetsListener(view, new PaddingApplier(view, extraTop));
        }
    }

    /**
     * Below API 35 the theme colour is preferred. From API 35, or when the theme gives none, a
     * plain-colour view background is used. A colour of 0 leaves the bars untouched.
     */
    public final void applyTo(View view) {
        Activity activity = (ActivityExt) this.delegate;
        int color;
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.VANILLA_ICE_CREAM && getStatusBarColor() != null) {
            color = getStatusBarColor();
        } else {
            Drawable background = view.getBackground();
            if (background instanceof ColorDrawable) {
                color = ((ColorDrawable) background).getColor();
            } else {
                color = 0;
            }
        }
        // Any colour whose int value is 0, such as fully transparent black, skips the update.
        // Backgrounds that are not plain colours also arrive here as 0.
        if (color != 0) {
            // Luminance below 0.5 counts as dark and turns light-bar mode off; status and
            // navigation bars always get the same setting.
            boolean dark = ColorUtils.calculateLuminance(color) < 0.5d;
            Window window = activity.getWindow();
            View decorView = activity.getWindow().getDecorView();
            WindowInsetsControllerCompat controller = new WindowInsetsControllerCompat(window, decorView);
            boolean lightBars = !dark;
            controller.setAppearanceLightStatusBars(lightBars);
            controller.setAppearanceLightNavigationBars(lightBars);
        }
    }

    /**
     * Falls back from statusBarColor to colorBackground. Returns null when neither attribute
     * resolves.
     */
    public final Integer getStatusBarColor() {
        TypedValue typedValue = new TypedValue();
        Context context = (ActivityExt) this.delegate;
        Resources.Theme theme = context.getTheme();
        // With resolveRefs set to true, theme references are followed to their final value before
        // data is read.
        if (theme.resolveAttribute(android.R.attr.statusBarColor, typedValue, true)) {
            return typedValue.data;
        }
        // The same TypedValue is reused, and a successful resolve overwrites its fields.
        if (context.getTheme().resolveAttribute(android.R.attr.colorBackground, typedValue, true)) {
            return typedValue.data;
        }
        return null;
    }

}
