/*
 * Holds a mutable reference to whichever canvas drawing currently goes to.
 */
package unnamed;

import android.graphics.Canvas;

/**
 * The canvas that is drawn into at the moment.
 */
public final class CanvasTarget {
    public Canvas canvas;
}
