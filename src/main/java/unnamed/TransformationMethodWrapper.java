/*
 * Decorates an optional TransformationMethod. Text goes through the wrapped method first and then
 * through TextCaseTransformer when its state is 1; focus changes are only forwarded.
 */
package unnamed;

import android.graphics.Rect;
import android.text.method.TransformationMethod;
import android.view.View;

public final class TransformationMethodWrapper implements TransformationMethod {
    public final TransformationMethod wrapped;

    public TransformationMethodWrapper(TransformationMethod wrapped) {
        this.wrapped = wrapped;
    }

    @Override
    public final CharSequence getTransformation(CharSequence source, View view) {
        CharSequence charSequence = source;
        // In layout editors the source comes back untouched, skipping both transformations.
        if (view.isInEditMode()) {
            return charSequence;
        }
        if (this.wrapped != null) {
            charSequence = this.wrapped.getTransformation(charSequence, view);
        }
        // A null result from the wrapped method is returned as is; otherwise the whole sequence,
        // from 0 to its length, is transformed.
        if (charSequence != null && TextCaseTransformer.getInstance().getState() == 1) {
            return TextCaseTransformer.getInstance().transform(charSequence, 0, charSequence.length());
        }
        return charSequence;
    }

    @Override
    public final void onFocusChanged(View view, CharSequence sourceText, boolean focused, int direction, Rect previouslyFocusedRect) {
        if (this.wrapped != null) {
            this.wrapped.onFocusChanged(view, sourceText, focused, direction, previouslyFocusedRect);
        }
    }
}
