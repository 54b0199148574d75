package de.peldatec.common.game.android.canvas;

import android.app.Activity;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.PixelFormat;
import android.os.Build;
import android.view.InputDevice;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import app.core.service.ServiceLocator;

import de.peldatec.common.game.android.FrameTicker;
import de.peldatec.common.game.android.InputProvider;
import de.peldatec.common.game.android.Scene;
import de.peldatec.common.game.android.GameSurface;

import java.util.concurrent.TimeUnit;

/**
 * Extends Android's SurfaceView for easier usage.
 *
 */
public abstract class SurfaceViewExt extends SurfaceView implements GameSurface, SurfaceHolder.Callback, Runnable {

    // true if the surface has been initialized
    protected boolean surfaceReady = false;
    // true if we are running
    private boolean running = false;
    // true if a render request came in since the drawing thread last waited
    private boolean renderRequested = false;
    // the renderer's target
    protected final Renderer renderer = new Renderer();
    // scale factor in X direction
    protected float scaleX = 1f;
    // scale factor in Y direction
    protected float scaleY = 1f;
    private final FrameTicker frameTicker = new FrameTicker();
    private final SurfaceHolder holder;

    public SurfaceViewExt(Context context) {
        super(context);

        setFocusable(true);
        setFocusableInTouchMode(true);
        setClickable(true);
        requestFocus();

        // use a translucent window format
        if (context instanceof Activity) {
            ((Activity) context).getWindow().setFormat(PixelFormat.TRANSLUCENT);
        }

        // The drawing thread locks and posts every canvas through this holder, so construction
        // fails without one.
        this.holder = getHolder();
        if (null == holder) {
            throw new IllegalStateException("Can't acquire SurfaceView's holder object");
        }
        holder.addCallback(this);
    }

    public void requestRender() {
        // Before surfaceCreated the request is dropped, not queued.
        if (surfaceReady) {
            // update the scene
            updateScene(renderer);

            // The scene is updated on the caller's thread. A request arriving after a draw but
            // before wait() is kept in renderRequested, so the thread draws again at once.
            renderer.finishUpdate();

            // wake up the drawing thread
            synchronized (renderer) {
                renderRequested = true;
                renderer.notify();
            }
        }
    }

    @Override
    public float getScaleX() {
        return scaleX;
    }

    @Override
    public float getScaleY() {
        return scaleY;
    }

    /**
     * Update the scene here
     *
     * @param scene 	renderer to draw the scene to
     */
    public abstract void updateScene(Scene scene);

    public boolean isInputBlocked() {
        return false;
    }

    /**
     * Accept analog input from joystick movements and other "hats" and rockers.
     *
     * @param x	horizontal joystick position relative to the axis maximum
     * @param y	vertical joystick position relative to the axis maximum
     * @return true if the event was processed, false if the event was not
     * processed
     */
    protected boolean onAnalogMove(final float x, final float y) {
        return false;
    }

    @Override
    protected void onDraw(Canvas canvas
    ) {
        if (surfaceReady) {
            renderer.draw(canvas);
            frameTicker.tick();
        }
    }

    @Override
    public boolean onGenericMotionEvent(MotionEvent event
    ) {
        try {
            if (0 != (event.getSource() & InputDevice.SOURCE_CLASS_JOYSTICK) && MotionEvent.ACTION_MOVE == event.getAction()) {
                final InputDevice device = event.getDevice();
                final InputDevice.MotionRange xRange = device.getMotionRange(MotionEvent.AXIS_X);
                final InputDevice.MotionRange yRange = device.getMotionRange(MotionEvent.AXIS_Y);

                // Axes are scaled by the device maximum, so a raw 0.5 on an axis with maximum 1.0
                // gives 0.5. A device without an X or Y range throws and lands in the catch, so
                // the event is reported unhandled.
                return onAnalogMove(event.getAxisValue(MotionEvent.AXIS_X) / xRange.getMax(), event.getAxisValue(MotionEvent.AXIS_Y) / yRange.getMax());
            } else {
                return super.onGenericMotionEvent(event);
            }
        } catch (final Exception e) {
            return false;
        }
    }

    @Override
    public boolean onTouchEvent(final MotionEvent ev
    ) {
        final InputProvider provider = (InputProvider) ServiceLocator.getInstance().getService(InputProvider.class);
        boolean consumed = false;

        // Blocked input counts as consumed, without asking the touch handler or the default
        // handling.
        if (isInputBlocked() || (null != provider
                && provider.getTouchHandler().handleTouch(ev, this))) {
            consumed = true;
        }

        // throttle move events to roughly 60 per second
        if ((ev.getAction() & MotionEvent.ACTION_MASK) == MotionEvent.ACTION_MOVE) {
            try {
                // This runs on the UI thread, so every move event stalls it about one 60 Hz frame,
                // even when the event was consumed. An interrupt only cuts the pause short.
                Thread.sleep(TimeUnit.MILLISECONDS.toMillis(16));
            } catch (InterruptedException ex) {
            }
        }

        return consumed || super.onTouchEvent(ev);
    }

    @Override
    protected void onWindowVisibilityChanged(int visibility
    ) {
        super.onWindowVisibilityChanged(visibility);

        // Visibility changes update and redraw the scene only once the surface is ready.
        requestRender();
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height
    ) {
    }

    /**
     * Override this, if you want to take additional actions, when the surface
     * becomes ready
     *
     * @param holder
     */
    @Override
    public void surfaceCreated(SurfaceHolder holder
    ) {
        // Set before the thread starts so that its first pass already draws, and so that a
        // surfaceDestroyed before the thread runs still stops it.
        this.surfaceReady = true;
        this.running = true;

        // create the drawing thread
        final Thread thread = new Thread(this);

        thread.setPriority(Thread.MAX_PRIORITY);
        thread.start();
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder
    ) {
        surfaceReady = false;
        // Clearing the flag ends the loop after its current pass, and the notify wakes it if it is
        // waiting.
        running = false;
        
        synchronized (renderer) {
            renderer.notify();
        }
    }

    @Override
    public void run(
    ) {
        while (running) {
            // if the surface is valid we draw the current scene onto it
            if (holder.getSurface().isValid()) {
                synchronized (renderer) {
                    Canvas canvas = null;

                    // we need to lock the canvas for drawing
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O && !"samsung".equalsIgnoreCase(Build.MANUFACTURER)) {
                        canvas = holder.lockHardwareCanvas();
                    } else {
                        canvas = holder.lockCanvas();
                    }

                    if (null != canvas) {
                        try {
                            // draw the surface if we can get access to it
                            if (surfaceReady) {
                                renderer.draw(canvas);
                                frameTicker.tick();
                            }
                        } finally {
                            // Posting in finally keeps the canvas from staying locked if drawing
                            // throws.
                            holder.unlockCanvasAndPost(canvas);
                        }
                    }
                }
            }

            // wait for the next draw request
            // surfaceDestroyed also wakes this thread so that it can terminate; a stop or request
            // that came while drawing is seen here without waiting
            synchronized (renderer) {
                try {
                    if (running && !renderRequested) {
                        renderer.wait();
                    }
                    renderRequested = false;
                } catch (final InterruptedException e) {
                }
            }
        }
    }
}
