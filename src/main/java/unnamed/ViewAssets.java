/*
 * Holds the view through which BitmapLoader reaches the assets.
 */
package unnamed;

import android.view.View;

/**
 * Gives BitmapLoader access to the assets through a view.
 */
public final class ViewAssets {
    public final View source;

    public ViewAssets(View source) {
        this.source = source;
    }
}
