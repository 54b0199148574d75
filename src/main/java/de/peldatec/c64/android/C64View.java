package de.peldatec.c64.android;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.WindowManager;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;

import de.peldatec.common.android.ActivityExt;
import de.peldatec.common.emulation.android.EmulatorActivity;
import de.peldatec.common.game.android.canvas.AbstractSurfaceView;
import de.peldatec.common.game.android.controls.GameControlsView;

import java.io.IOException;
import java.util.ArrayList;

import unnamed.AxisBinding;
import unnamed.BitmapLoader;
import unnamed.C64Machine;
import unnamed.CanvasDrawable;
import unnamed.CanvasTarget;
import unnamed.ControlGroup;
import unnamed.ControlsManager;
import unnamed.ControllerSetupTask;
import unnamed.DialogUtils;
import unnamed.EventHandler;
import unnamed.FireButton;
import unnamed.ControlGroupLoader;
import unnamed.KeyBinding;
import unnamed.Palette;
import unnamed.RenderThread;
import unnamed.RunState;
import unnamed.ScanEvent;
import unnamed.ServiceRegistry;
import unnamed.TouchPointer;
import unnamed.Vic;

/**
 * Special rendering view displaying the video output of the emulated Commodore 64.
 */
public class C64View extends AbstractSurfaceView implements EventHandler, CanvasDrawable, SensorEventListener, SurfaceHolder.Callback {

    public final CanvasTarget graphics = new CanvasTarget();
    public final ControlsManager controls;
    public final Paint backgroundPaint = new Paint(), videoPaint = new Paint(), textPaint = new Paint(Paint.ANTI_ALIAS_FLAG), smallTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    public Bitmap videoBitmap = null, ledOnBitmap, ledOffBitmap;
    public C64Machine emulator;
    public Rect videoRect = null, screenRect = null;
    public int[] pixelBuffer = null;
    public int videoOffset;
    public long lastFrameTime = System.currentTimeMillis();    // last time we were executing a virtual frame
    public boolean driveLedOn, // drive led on/off
            antialiasing = false;
    public RenderThread renderThread = null;    // we need a separate thread for rendering the frames to preserve performance of the emulation

    /**
     * Registers the controls manager in the service registry, where onTouchEvent looks it up by
     * class instead of using the field.
     */
    public C64View(final AndroidC64 androidC64) {
        super(androidC64);

        final Paint fillPaint = new Paint();

        fillPaint.setColor(Color.BLACK);
        fillPaint.setStyle(Paint.Style.FILL);

        // use transparent window so we can see the controller images instead of a black background
        androidC64.getWindow().setFormat(PixelFormat.TRANSPARENT);

        // create the controls classes of this device
        this.controls = new ControlsManager(androidC64, this);
        ServiceRegistry.registry.services.put(ControlsManager.class, this.controls);

        // set the paint for showing the paused state
        this.textPaint.setStyle(Paint.Style.FILL_AND_STROKE);
        this.textPaint.setColor(Color.MAGENTA);
        this.textPaint.setShadowLayer(1, 1, 1, Color.DKGRAY);
        // Copies textPaint's settings as they are now; both text sizes are set separately in
        // onLayout.
        this.smallTextPaint.set(this.textPaint);
    }

    @Override
    public final void surfaceChanged(final SurfaceHolder holder,
                                     final int format, final int width, final int height) {
        // The surface size follows the view's layout, not the width and height passed in here.
        holder.setSizeFromLayout();
    }

    @Override
    public final void onAccuracyChanged(final Sensor sensor,
                                        final int accuracy) {
    }

    @Override
    public final boolean onTouch(final float x, final float y) {
        // Every touch is consumed, whether or not a control was hit.
        this.controls.touchHandler.handleTouch(x, y);
        return true;
    }

    @Override
    public final void onEvent(final Object source, final Object event) {
        // NEW_LINE scan events are ignored. A Palette event only changes the border color, and any
        // other video chip event counts as a finished frame.
        if (source instanceof Vic && ScanEvent.NEW_LINE != event && this.emulator != null) {
            // Video chip repaints the screen
            //
            // make sure we have a thread for updating the screen
            if (this.renderThread == null || !this.renderThread.isAlive()) {
                // The pixel buffer is only allocated together with a new render thread, so it
                // keeps the line buffer length of that moment; setEmulator sets that to 112000
                // ints.
                this.pixelBuffer = new int[this.emulator.vic.lineBuffer.length];

                (this.renderThread = new RenderThread(this)).start();
            }
            if (event instanceof Palette) {
                // set the border color
                this.backgroundPaint.setColor(((Palette) event).color);
            } else if (this.pixelBuffer != null) {
                // got a full frame, copy the pixel buffer to draw it later
                // the LED shows whether the selected drive has worked lately
                this.driveLedOn = !this.emulator.drives[this.emulator.deviceNumber].isIdle();
                synchronized (this.pixelBuffer) {
                    System.arraycopy(this.emulator.vic.lineBuffer, 0, this.pixelBuffer, 0, this.emulator.vic.lineBuffer.length);
                }
                // A frame is available, so wake up the rendering thread
                try {
                    this.renderThread.frameQueue.put(this);
                } catch (final Exception e) {
                    // mute all errors
                }
                // update all pressed key bindings
                final long millisElapsed = System.currentTimeMillis() - this.lastFrameTime;
                // Elapsed time runs from the last frame. For example, a frame 60 ms ago adds 60 to
                // the holdTime of each pressed binding.
                this.lastFrameTime += millisElapsed;
                for (final KeyBinding keyBinding : this.controls.bindings) {
                    if (keyBinding.pressed) {
                        keyBinding.holdTime += millisElapsed;
                        // check key binding auto release
                        if (keyBinding.delay > 0) {
                            // A positive delay is a countdown to automatic release. Bindings with
                            // a delay of 0 or less stay pressed until released explicitly.
                            if ((keyBinding.delay -= millisElapsed) <= 0) {
                                keyBinding.release();
                            }
                        }
                    }
                }
            }
        } else if (source instanceof C64Machine && (RunState.PAUSED == event || RunState.RESUMED == event)) {
            // Redraw so the paused text appears or disappears at once; the time paused does not
            // age pressed key bindings.
            this.lastFrameTime = System.currentTimeMillis();
            this.repaint();
        }
    }

    @Override
    public final void drawFrame(final Canvas canvas) {
        this.graphics.canvas = canvas;

        // Nothing is drawn until surface, bitmap, emulator and layout all exist. The order is a
        // black clear, then the border color over videoRect, then the picture in screenRect, then
        // the LED and paused text on top.
        if (this.hasSurface && this.videoBitmap != null && this.emulator != null && this.videoRect != null) {
            // the surface is ready and a bitmap exists, now we are allowed to show it
            this.graphics.canvas.drawColor(Color.BLACK);
            this.graphics.canvas.drawRect(this.videoRect.left, this.videoRect.top, this.videoRect.right, this.videoRect.bottom, this.backgroundPaint);
            if (this.pixelBuffer != null) {
                // setPixels reads width x height (320x200) values from videoOffset, skipping 400
                // per row. After onDetachedFromWindow has recycled the bitmap it throws
                // IllegalStateException, and the frame is skipped.
                try {
                    // the line buffer is 400 pixels wide
                    synchronized (this.pixelBuffer) {
                        this.videoBitmap.setPixels(this.pixelBuffer, this.videoOffset, 400, 0, 0, this.videoBitmap.getWidth(), this.videoBitmap.getHeight());
                    }
                    this.graphics.canvas.drawBitmap(this.videoBitmap, null, this.screenRect, this.videoPaint);
                } catch (final IllegalStateException e) {
                    // the bitmap pixels could not be set, just skip this frame
                    Log.d(this.getClass().getSimpleName(), "Could not set pixels for C64 video bitmap this frame");
                }
            }
            if (null != this.ledOffBitmap && null != this.ledOnBitmap) {
                final Bitmap ledBitmap = this.driveLedOn ? this.ledOnBitmap : this.ledOffBitmap;

                // Both LED images are placed in the top right corner by the off image's width, so
                // they are expected to share one size.
                this.graphics.canvas.drawBitmap(ledBitmap, this.getWidth() - this.ledOffBitmap.getWidth(), 0, null);
            }
            if (this.emulator.paused && this.screenRect != null) {
                // show an info that the emulator is paused
                final String pausedText = ActivityExt.getResourceString((EmulatorActivity) this.getContext(), "msg_paused");

                // Centered horizontally on the picture with the baseline at its vertical middle;
                // the explanation goes one large text size lower.
                this.graphics.canvas.drawText(pausedText, this.screenRect.left + this.screenRect.width() / 2f - this.textPaint.measureText(pausedText) / 2, this.screenRect.top + this.screenRect.height() / 2f, this.textPaint);

                final String explanationText = ActivityExt.getResourceString((EmulatorActivity) this.getContext(), "msg_paused_expl");

                this.graphics.canvas.drawText(explanationText, this.screenRect.left + this.screenRect.width() / 2f - this.smallTextPaint.measureText(explanationText) / 2, this.screenRect.top + this.screenRect.height() / 2f + this.textPaint.getTextSize(), this.smallTextPaint);
            }
        }
    }

    // set a new emulator instance
    public final void setEmulator(final C64Machine c64) {
        // onLayout and drawFrame do nothing while emulator is null, so this must run before they
        // can show anything.
        this.emulator = c64;
        this.controls.emulator = c64;

        final Vic vic = c64.vic;

        // Standard timing makes onLayout use the 320x200 base size.
        vic.extendedTiming = false;
        vic.setFrameSkip(4);
        // make sure we have a buffer big enough to copy a full frame into it
        vic.lineBuffer = new int[112000];
        c64.setVic(vic);
        // Observers are added after the line buffer is replaced, so the first frame event sizes
        // the pixel buffer from 112000 = 400 x 280 ints.
        vic.addObserver(this);
        c64.addObserver(this);
        // create the final frame for drawing that has the actual video output resolution
        this.videoBitmap = Bitmap.createBitmap(320, 200, Bitmap.Config.RGB_565);
        // store the offset of the screen buffer, so we can later copy the pixel buffer into the Bitmap correctly
        vic.setLinePosition(40, 40);
        // Index of the picture's first pixel in the line buffer, used by drawFrame as the
        // setPixels offset.
        this.videoOffset = vic.pixelIndex;
    }

    // use full screen/show action bar
    public final void toggleFullScreen() {
        final ActivityExt androidC64 = (ActivityExt) this.getContext();
        final ActionBar actionBar = androidC64.getSupportActionBar();

        if (actionBar != null) {
            // Full screen is chosen while the bar shows: its height is 0 or it is hidden by less
            // than its height. Otherwise the action bar is shown again.
            final int height = actionBar.getHeight();

            // activate full screen unless the overlay view is already moved by the full bar height
            if (actionBar.isShowing() && (0 == height || actionBar.getHideOffset() < height)) {
                // activate full screen
                actionBar.hide();
                // apply Android's full screen mode flag
                final WindowManager.LayoutParams attrs = androidC64.getWindow().getAttributes();

                // Only the FULLSCREEN bit changes; other window flags are kept.
                attrs.flags |= WindowManager.LayoutParams.FLAG_FULLSCREEN;
                androidC64.getWindow().setAttributes(attrs);
                // show message to user
                final Activity activity = (Activity) this.getContext();

                DialogUtils.showToastOnUiThread(activity, activity.getString(R.string.msg_fullScreenModeActivated), Toast.LENGTH_LONG);
            } else {
                // show action bar
                actionBar.show();
                // remove Android's full screen mode flag
                final WindowManager.LayoutParams attrs = androidC64.getWindow().getAttributes();

                attrs.flags &= ~WindowManager.LayoutParams.FLAG_FULLSCREEN;
                androidC64.getWindow().setAttributes(attrs);
            }
        }
    }

    @Override
    public final void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // release all resources
        if (null != this.videoBitmap) {
            // The field still refers to the bitmap after recycling, and drawFrame's catch handles
            // a frame that arrives afterwards.
            this.videoBitmap.recycle();
        }
        this.controls.controlsView.removeControls();
    }

    @Override
    public final boolean onKeyDown(final int keyCode, final KeyEvent event) {
        // key pressed, handle it
        final ControlsManager controlsManager = this.controls;
        // A bound key takes precedence over typing its character into the emulated keyboard.
        final KeyBinding keyBinding = controlsManager.findBinding(keyCode);

        if (keyBinding != null) {
            // key was bound, so trigger it
            keyBinding.press();
        } else {
            final String keyChar = ControlsManager.toKeyName(event);

            if (null != keyChar && null != controlsManager.emulator) {
                // character key attached directly to the physical keyboard, so we directly send the key to the emulated computer
                controlsManager.emulator.keyboard.pressKey(keyChar);
            } else {
                // Returning false lets the framework pass the key on.
                return false;
            }
        }

        return true;
    }

    @Override
    public final boolean onKeyUp(final int keyCode, final KeyEvent event) {
        final ControlsManager controlsManager = this.controls;
        final KeyBinding keyBinding = controlsManager.findBinding(keyCode);

        if (keyBinding != null) {
            // key was bound, so release it
            keyBinding.release();
        } else {
            final String keyChar = ControlsManager.toKeyName(event);

            if (null != keyChar && null != controlsManager.emulator) {
                // character key attached directly to the physical keyboard, so we directly send the key to the emulated computer
                controlsManager.emulator.keyboard.releaseKey(keyChar);
            } else {
                return false;
            }
        }

        return true;
    }

    @Override
    public final void onLayout(final boolean changed, final int left, final int top, final int right, final int bottom) {
        final C64Machine c64 = this.emulator;

        if (null != c64) {
            final Vic vic = c64.vic;
            // The picture keeps its aspect ratio. Example for 1280x720 with standard timing: scale
            // = min(4.0, 3.6) = 3.6, so screenRect is 1152x720 at left 64, top 0.
            final int width = right - left, height = bottom - top;
            final int baseWidth, baseHeight;

            if (!vic.extendedTiming) {
                baseWidth = 320;
                baseHeight = 200;
            } else {
                baseWidth = 400;
                baseHeight = 280;
            }

            final double scale = Math.min(width * 1d / baseWidth, height * 1d / baseHeight);
            final int scaledWidth = (int) (baseWidth * scale), scaledHeight = (int) (baseHeight * scale);
            final int scaledLeft = Math.max(0, (width - scaledWidth) >> 1), scaledTop = Math.max(0, (height - scaledHeight) >> 1);

            this.screenRect = new Rect(scaledLeft, scaledTop, scaledLeft + scaledWidth, scaledTop + scaledHeight);

            // The border area always scales from 400x280 by the same factor, so it can exceed the
            // view. With scale 3.6 it is 1440x1008, clamped to left 0 and top 0.
            final int scaledWidth2 = (int) (400d * scale), scaledHeight2 = (int) (280d * scale);
            final int scaledLeft2 = Math.max(0, (width - scaledWidth2) >> 1), scaledTop2 = Math.max(0, (height - scaledHeight2) >> 1);

            this.videoRect = new Rect(scaledLeft2, scaledTop2, scaledLeft2 + scaledWidth2, scaledTop2 + scaledHeight2);

            // now we must resize all overlay graphics and text
            final float newSize = Math.min(width, height);
            // Text and LED images scale by the shorter side over 400. A shorter side of 720 gives
            // 1.8, so the text sizes are 72 and 36.
            final float scaleText = newSize / 400f;

            this.textPaint.setTextSize(40f * scaleText);
            this.smallTextPaint.setTextSize(20f * scaleText);

            try {
                final Matrix matrix = new Matrix();

                matrix.setScale(scaleText, scaleText);
                // On failure the previous LED bitmaps stay, possibly null, and drawFrame skips the
                // LED while either one is null.
                this.ledOffBitmap = BitmapLoader.loadImage(this, "led_off.png", matrix);
                this.ledOnBitmap = BitmapLoader.loadImage(this, "led_on.png", matrix);
            } catch (final IOException | RuntimeException e) {
                // could not load bitmaps for overlay information
                Log.e(this.getClass().getSimpleName(), "Could not load drive LED images!");
            }

            // resize C64 video and controls overlays
            final Rect videoRect = this.videoRect, screenRect = this.screenRect;
            final ControlsManager controlsManager = this.controls;
            final GameControlsView controlsView = controlsManager.controlsView;
            final Matrix matrix = new Matrix();
            // Example for 1280x720: min(2.13, 1.8) = 1.8.
            final float controlsScale = Math.min(width / 600f, height / 400f);

            // calculate the size of the images to load and the scaling factors
            if (controlsManager.controllerType != 0) {
                // show the controls
                matrix.setScale(controlsScale, controlsScale);
                // free some memory from earlier controls
                System.gc();
                // bindingGroups has ten entries: eight directions, an empty one at index 8 and
                // fire at index 9. The group and task arrays have eleven slots, and every task
                // shares them.
                try {
                    // key bindings attached to each control position
                    final KeyBinding[][] bindingGroups = {
                            {controlsManager.leftAxis},
                            {controlsManager.leftAxis, controlsManager.upAxis},
                            {controlsManager.upAxis},
                            {controlsManager.rightAxis, controlsManager.upAxis},
                            {controlsManager.rightAxis},
                            {controlsManager.leftAxis, controlsManager.downAxis},
                            {controlsManager.downAxis},
                            {controlsManager.rightAxis, controlsManager.downAxis},
                            {},
                            {controlsManager.fireButton}
                    };
                    final ControlGroup[] controlGroups = new ControlGroup[11];
                    final Runnable[] imageTasks = new Runnable[11];

                    for (int i = 0; i < 11; i++) {
                        final ControlGroupLoader task = new ControlGroupLoader(controlsManager, matrix, controlGroups, bindingGroups);

                        task.index = i;
                        imageTasks[i] = task;
                    }

                    // Controller type 3 selects LAYOUT_B, 4 selects LAYOUT_C, and any other
                    // nonzero type selects LAYOUT_A.
                    final int controllerType = controlsManager.controllerType;

                    // use a separate thread to load the controller images
                    new Thread(new ControllerSetupTask(
                            controlsManager
                            , controlGroups
                            , controllerType == 3 ? ControlsManager.LAYOUT_B : controllerType == 4 ? ControlsManager.LAYOUT_C : ControlsManager.LAYOUT_A
                            , imageTasks
                            , controlsView
                    )).start();
                } catch (final Throwable t) {
                    // disable controls if they could not be set up
                    controlsManager.controllerType = 0;
                    // With controllerType now 0, the repositioning step below is skipped.
                    Log.e(ControlsManager.class.getSimpleName(), "Could not initialize the controller", t);
                }
            } else {
                // free the views for the controller
                controlsView.removeControls();
            }
            if (controlsManager.controllerType != 0) {
                // check if we must reposition the video view to ensure it is not overlapped by the controls
                try {
                    // If group 0 is null, group 1's first image decides how much height the
                    // controls need.
                    final int controlGroupIndex = controlsView.controlGroups.get(0) != null ? 0 : 1;

                    // videoRect and screenRect are the fields themselves. If the space under the
                    // border is smaller than the image, both move up by videoRect.top, so the
                    // border touches the top and the picture keeps its place inside it. A list
                    // with too few entries leaves both unchanged.
                    if (height - videoRect.bottom < ((ControlGroup) controlsView.controlGroups.get(controlGroupIndex)).getImageViews()[0].getDrawable().getIntrinsicHeight()) {
                        // reposition
                        screenRect.offsetTo(screenRect.left, screenRect.top - videoRect.top);
                        videoRect.offsetTo(videoRect.left, 0);
                    }
                } catch (final IndexOutOfBoundsException e) {
                    // ignore in this case
                }
            }
        }
    }

    @Override
    public final boolean onTrackballEvent(final MotionEvent event) {
        boolean handled = false;
        final ControlsManager controlsManager = this.controls;
        final FireButton firebutton = controlsManager.fireButton;
        final AxisBinding left = controlsManager.leftAxis, right = controlsManager.rightAxis, up = controlsManager.upAxis, down = controlsManager.downAxis;

        // The fire button is pressed on trackball click and released on up or cancel.
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                firebutton.press();
                handled = true;
                break;
            case MotionEvent.ACTION_MOVE: {
                handled = true;
                // handle x movement
                final float valueX = event.getX() * event.getXPrecision();

                // handle y movement
                final float valueY = event.getY() * event.getYPrecision();
                // Movement within ±1 leaves the axes as they are. Larger values press that
                // direction for 25 per unit (2.0 gives 50) and release the opposite direction.
                if (valueY > 1) {
                    down.pressFor((long) (valueY * 25f));
                    up.release();
                } else if (valueY < -1) {
                    up.pressFor((long) (-valueY * 25f));
                    down.release();
                }
                if (valueX > 1) {
                    right.pressFor((long) (valueX * 25f));
                    left.release();
                } else if (valueX < -1) {
                    left.pressFor((long) (-valueX * 25f));
                    right.release();
                }
                break;
            }
            case MotionEvent.ACTION_CANCEL:
                firebutton.release();
                handled = true;
                break;
            case MotionEvent.ACTION_UP:
                firebutton.release();
                handled = true;
                break;
        }

        if (event.getAction() == MotionEvent.ACTION_MOVE) {
            // pause a bit between key down/key event pairs
            try {
                // This runs on the thread delivering input, so each move event holds it for 33 ms.
                Thread.sleep(33);
            } catch (final Exception ignored) {
            }
        }

        return handled || super.onTrackballEvent(event);
    }

    @Override
    public final boolean onTouchEvent(final MotionEvent event) {
        // touch input is processed by our custom touch-sensitive control elements
        final ControlsManager controlsManager = (ControlsManager) ServiceRegistry.registry.services.get(ControlsManager.class);

        // Without a registered manager, the event goes straight to the superclass.
        if (controlsManager != null) {
            final GameControlsView controlsView = controlsManager.controlsView;
            boolean handled = false;

            // The pointer map and group list are read while holding the controls view's lock.
            synchronized (controlsView) {
                final int action = event.getAction() & MotionEvent.ACTION_MASK;
                final ArrayList controlGroups = controlsView.controlGroups;
                // Index of the pointer this action belongs to; it is 0 for actions without a
                // pointer index.
                final int currentIndex = (event.getAction() & MotionEvent.ACTION_POINTER_ID_MASK) >> MotionEvent.ACTION_POINTER_ID_SHIFT;
                final int id = event.getPointerId(currentIndex), currentX = (int) event.getX(currentIndex), currentY = (int) event.getY(currentIndex);
                TouchPointer pointer = (TouchPointer) controlsView.pointers.get(id);
                int x = currentX, y = currentY;

                // Create a new pointer if it doesn't already exist
                if (pointer == null) {
                    pointer = new TouchPointer();
                    pointer.lastX = currentX;
                    pointer.lastY = currentY;
                    pointer.target = null;
                }
                // Only down actions store a new pointer, so one first seen on a move is used for
                // this event only. Up actions use the last stored position instead of the release
                // point.
                if (action == MotionEvent.ACTION_DOWN || action == MotionEvent.ACTION_POINTER_DOWN) {
                    // Touch event down
                    controlsView.pointers.put(id, pointer);
                } else if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_POINTER_UP) {
                    // Touch event up
                    x = pointer.lastX;
                    y = pointer.lastY;
                }
                final int len = controlGroups.size();

                // Groups are tried in list order, and the first one that handles the touch ends
                // the search. Null entries are skipped.
                for (int i = 0; !handled && i < len; i++) {
                    final ControlGroup group = (ControlGroup) controlGroups.get(i);
                    // check if the group exists and whether the touch coordinates lie within this group's container area
                    if (group != null && group.contains(x, y)) {
                        // pass the event to the control group
                        handled |= group.handleTouch(action, x, y, pointer);
                    }
                }
            }
            if (handled) {
                return true;
            }
        }
        if (!super.onTouchEvent(event)) {
            return false;
        }
        return true;
    }

    @Override
    public final void onSensorChanged(final SensorEvent sensorEvent) {
        // get device orientation
        final float rotX = -sensorEvent.values[1] / 180f, rotY = sensorEvent.values[2] / 90f;
        // With orientation values in degrees, this maps pitch's ±180 and roll's ±90 to ±1.
        final int rotation = ((Activity) this.getContext()).getWindowManager().getDefaultDisplay().getRotation();
        float rotValueUpDown = rotX, rotValueLeftRight = rotY;

        // map the sensor axes to the current display rotation
        switch (rotation) {
            case Surface.ROTATION_90:
                rotValueUpDown = rotY;
                rotValueLeftRight = rotX * -1f;
                break;
            case Surface.ROTATION_180:
                rotValueUpDown = rotX * -1f;
                rotValueLeftRight = rotY * -1f;
                break;
            case Surface.ROTATION_270:
                rotValueUpDown = rotY * -1f;
                rotValueLeftRight = rotX;
                break;
            case Surface.ROTATION_0:
            default:
                break;
        }

        // The dead zone is ±0.05, for example 9 degrees of pitch or 4.5 of roll. Inside it, both
        // directions of the axis are released on every event.
        if (rotValueUpDown < -0.05f) {
            // The null KeyEvent is only read when no binding exists for the key code.
            onKeyDown(KeyEvent.KEYCODE_DPAD_UP, null);
        } else if (rotValueUpDown > 0.05f) {
            onKeyDown(KeyEvent.KEYCODE_DPAD_DOWN, null);
        } else {
            onKeyUp(KeyEvent.KEYCODE_DPAD_UP, null);
            onKeyUp(KeyEvent.KEYCODE_DPAD_DOWN, null);
        }
        if (rotValueLeftRight < -0.05f) {
            // A negative left/right value presses RIGHT and a positive one presses LEFT.
            onKeyDown(KeyEvent.KEYCODE_DPAD_RIGHT, null);
        } else if (rotValueLeftRight > 0.05f) {
            onKeyDown(KeyEvent.KEYCODE_DPAD_LEFT, null);
        } else {
            onKeyUp(KeyEvent.KEYCODE_DPAD_LEFT, null);
            onKeyUp(KeyEvent.KEYCODE_DPAD_RIGHT, null);
        }
    }
}
