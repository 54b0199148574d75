/*
 * Connects a GLSurfaceView's render lifecycle to window attachment and sends touch input to an
 * InputController before the default view handling. Attaching to a window resumes rendering and
 * detaching pauses it. Resuming and visibility changes each request a redraw. Subclasses supply
 * the scale factors through the protected fields and may override isInputBlocked to consume
 * touches.
 */
package de.peldatec.common.game.android.opengl;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Paint;
import android.opengl.GLSurfaceView;
import android.os.Build;
import android.util.Log;
import android.view.MotionEvent;

import androidx.core.app.k;

import d.a.b.d.g;

import de.peldatec.common.game.android.InputController;
import de.peldatec.common.game.android.ScalableGameView;

import java.util.concurrent.TimeUnit;

/**
 * This is a modified {@link GLSurfaceView} view that adds a few missing features,
 * like the connection with an {@link InputController} object.
 */
public abstract class GLSurfaceViewExt extends GLSurfaceView implements ScalableGameView {

    /**
     * Log tag
     */
    private final static String TAG = GLSurfaceViewExt.class.getSimpleName();
    /**
     * Scaling factor in X direction
     */
    protected float scaleX;
    /**
     * Scaling factor in Y direction
     */
    protected float scaleY;
    /**
     * Is this view paused?
     */
    private boolean paused;

    protected GLSurfaceViewExt(Context context) {
        super(context);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public Paint getPaint() {
        // No Paint is provided for GL drawing, so callers must handle a null result.
        return null;
    }

    @Override
    public float getScaleX() {
        // Overrides View's transform scale with the game scale field, which reads 0 until a
        // subclass assigns it.
        return scaleX;
    }

    @Override
    public float getScaleY() {
        return scaleY;
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();

        // A failure while resuming is only logged, so attaching the view to its window still
        // completes.
        try {
            this.onResume();
        } catch (Exception e) {
            Log.d(TAG, "onAttachedToWindow: Exception occurred!", e);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();

        // Pausing on detach stops the render thread while the view has no window.
        this.onPause();
    }

    @Override
    public void onPause() {
        super.onPause();
        this.paused = true;
    }

    @Override
    public void onResume() {

        super.onResume();
        this.invalidate();
    }

    @TargetApi(Build.VERSION_CODES.ECLAIR)
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // The controller is fetched on every event and may be null; then only isInputBlocked and
        // the default handling decide.
        final InputController inputController = (InputController) g.a().a(InputController.class);

        // When input is blocked, the event counts as processed, so neither the controller nor the
        // superclass sees it.
        boolean processed = this.isInputBlocked();

        if (!processed && (inputController != null) && inputController.c().a(event, this)) {
            processed = true;
        }

        // ACTION_MASK strips the pointer-index bits, so move events from multi-pointer gestures
        // also match.
        if ((event.getAction() & MotionEvent.ACTION_MASK) == MotionEvent.ACTION_MOVE) {
            // wait briefly on move events
            k.a(16, TimeUnit.MILLISECONDS);
        }

        // The superclass handler runs only when neither the block nor the controller consumed the
        // event.
        return processed || super.onTouchEvent(event);
    }

    /**
     * @return true to consume touch events without passing them on
     */
    public boolean isInputBlocked() {
        return false;
    }

    @Override
    protected void onWindowVisibilityChanged(int visibility) {
        super.onWindowVisibilityChanged(visibility);

        // Requests a redraw so the surface is repainted after being shown again.
        this.invalidate();
        Log.d(TAG, "Visibility changed");
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public Paint getOverlayPaint() {
        // No overlay Paint is provided, matching getPaint.
        return null;
    }
}
