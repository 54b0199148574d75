/*
 * A SurfaceView base class that draws frames on request. hasSurface follows the surface callbacks.
 * repaint locks the holder, draws through the subclass's drawFrame and posts the frame.
 * surfaceDestroyed takes the same lock, so it waits until a draw in progress has finished. A
 * press-down touch is handed to onTouch with its coordinates.
 */
package de.peldatec.common.game.android.canvas;

import android.content.Context;
import android.graphics.Canvas;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

/**
 * A SurfaceView that draws its frames on request: {@link #repaint()} locks the surface's canvas,
 * lets the subclass draw into it and posts it.
 */
public abstract class AbstractSurfaceView extends SurfaceView implements SurfaceHolder.Callback {

    /**
     * true while the surface exists, i.e. between surfaceCreated and surfaceDestroyed
     */
    public volatile boolean hasSurface = false;

    public AbstractSurfaceView(final Context context) {
        super(context);

        // Focusable, including in touch mode, so the view can receive key events.
        setFocusable(true);
        setFocusableInTouchMode(true);
        // Registering this view as the holder's callback is what sets and clears hasSurface.
        getHolder().addCallback(this);
    }

    /**
     * Draw the current frame.
     *
     * @param canvas canvas to draw into
     */
    public abstract void drawFrame(Canvas canvas);

    /**
     * Handle a touch of the view.
     *
     * @param x horizontal position of the touch
     * @param y vertical position of the touch
     * @return true if the touch was handled
     */
    public abstract boolean onTouch(float x, float y);

    /**
     * Draw the current frame onto the surface, if there is one.
     */
    public void repaint() {
        // A quick volatile check skips drawing when there is no surface; the null check on
        // lockCanvas covers a surface that goes away after this check.
        if (!this.hasSurface) {
            return;
        }

        final SurfaceHolder holder = getHolder();
        // One frame at a time: the render thread and the UI thread may both ask for a repaint.
        synchronized (holder) {
            // lockCanvas can return null, and then no frame is drawn.
            final Canvas canvas = holder.lockCanvas();
            if (canvas != null) {
                try {
                    drawFrame(canvas);
                } finally {
                    // Posting in finally keeps the surface from staying locked when drawFrame
                    // throws.
                    holder.unlockCanvasAndPost(canvas);
                }
            }
        }
    }

    @Override
    public boolean onTouchEvent(final MotionEvent event) {
        // Only a press-down event reaches onTouch; moves, releases and other events get the
        // default handling.
        if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
            return onTouch(event.getX(), event.getY());
        }
        return super.onTouchEvent(event);
    }

    @Override
    public void surfaceCreated(final SurfaceHolder holder) {
        this.hasSurface = true;
    }

    @Override
    public void surfaceDestroyed(final SurfaceHolder holder) {
        // waits for a repaint in progress, since the surface is gone once this method returns
        synchronized (holder) {
            // Clearing the flag under the holder's lock means no repaint can start drawing after
            // this method has returned.
            this.hasSurface = false;
        }
    }
}
