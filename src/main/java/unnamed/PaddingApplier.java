/*
 * A window-insets listener that copies the system insets into a stored view's padding, adding
 * extraTop to the top edge.
 */
package unnamed;

import android.view.View;

import androidx.core.graphics.Insets;
import androidx.core.view.OnApplyWindowInsetsListener;
import androidx.core.view.WindowInsetsCompat;

/**
 * Pads a view by the insets once they arrive, with an extra amount on top (see
 * EdgeToEdgeHolder.applyInsets).
 */
public final class PaddingApplier implements OnApplyWindowInsetsListener {
    public final View view;
    public final int extraTop;

    public PaddingApplier(View view, int extraTop) {
        this.view = view;
        this.extraTop = extraTop;
    }

    @Override
    public final WindowInsetsCompat onApplyWindowInsets(View v, WindowInsetsCompat insets) {
        Insets values = insets.getInsets(519);
        // Pads the stored view, not the view v passed to the callback.
        this.view.setPadding(values.left, values.top + this.extraTop, values.right, values.bottom);
        // The insets are returned as received, so they are left unconsumed.
        return insets;
    }
}
