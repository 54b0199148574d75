/*
 * Defines the single callback that renders one frame onto a given canvas.
 */
package unnamed;

import android.graphics.Canvas;

/**
 * Something that draws a frame into a canvas.
 */
public interface CanvasDrawable {
    void drawFrame(Canvas canvas);
}
