package unnamed;

import android.view.View;

/**
 * Listener for applying window insets on a view in a custom way.
 */
public interface WindowInsetsListener {

    /**
     * @param view   the view to apply the insets to
     * @param insets the insets to apply
     */
    ViewInsets onApplyWindowInsets(View view, ViewInsets insets);
}
