package de.peldatec.common.game.android.canvas;

import android.content.Context;
import android.view.KeyEvent;
import android.view.SurfaceHolder;

/**
 * A default implementation of the SurfaceView. Subclass this to create your own
 * specific view object.
 *
 */
abstract public class Game2DSurfaceView extends SurfaceViewExt {

    protected Game2DSurfaceView(Context context) {
        super(context);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();

        postInvalidate();
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
        // Only schedules a redraw; the new format and size are not stored here.
        postInvalidate();
    }

    @Override
    public boolean onKeyPreIme(int keyCode, KeyEvent event) {
        // menu and back keys are left to the default handling
        if (KeyEvent.KEYCODE_MENU == keyCode || KeyEvent.KEYCODE_BACK == keyCode) {
            return super.onKeyPreIme(keyCode, event);
        } else {
            // Every key except menu and back is routed here before the input method sees it. A
            // down action goes to onKeyDown, and any other action goes to onKeyUp.
            if (KeyEvent.ACTION_DOWN == event.getAction()) {
                return onKeyDown(keyCode, event);
            } else {
                return onKeyUp(keyCode, event);
            }
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        throw null;
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        throw null;
    }
}
