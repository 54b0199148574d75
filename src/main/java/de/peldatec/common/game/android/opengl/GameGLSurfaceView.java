/*
 * Maps the generic pause and resume calls onto the GL view lifecycle. Before the input method sees
 * a key, keys accepted by ButtonAssignmentDialog.d are passed directly to this view's key
 * handlers.
 */
package de.peldatec.common.game.android.opengl;

import android.content.Context;
import android.view.KeyEvent;

import de.peldatec.common.game.android.ButtonAssignmentDialog;

/**
 * This is a modified GLSurfaceView that forwards assigned keys received before the IME
 * to its key handlers.
 */
public abstract class GameGLSurfaceView extends GLSurfaceViewExt {

    protected GameGLSurfaceView(Context context) {
        super(context);
    }

    @Override
    public void pause() {
        onPause();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        throw null;
    }

    @Override
    public boolean onKeyPreIme(int keyCode, KeyEvent event) {
        if (ButtonAssignmentDialog.d(keyCode)) {
            // Every action other than ACTION_DOWN, such as ACTION_UP, is routed to onKeyUp.
            if (event.getAction() == KeyEvent.ACTION_DOWN) {
                return this.onKeyDown(keyCode, event);
            } else {
                return this.onKeyUp(keyCode, event);
            }
        } else {
            // Other keys keep the default pre-IME path, so the input method still receives them.
            return super.onKeyPreIme(keyCode, event);
        }
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        throw null;
    }

    @Override
    public void resume() {
        onResume();
    }
}
