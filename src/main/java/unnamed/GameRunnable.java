/*
 * Runs a small UI-thread task for a GameActivity; only kind 1 does anything, and every other kind
 * is a no-op.
 */
package unnamed;

import de.peldatec.common.game.android.GameActivity;

/**
 * Work of a GameActivity on its UI thread: kind 1, posted once the game exists, gives the game
 * view the input focus so that keys reach it. (Kind 0 is built by the constructor and not used.)
 */
public final class GameRunnable implements Runnable {
    public final GameActivity activity;
    public final byte kind;

    public GameRunnable(GameActivity activity, byte kind) {
        this.activity = activity;
        this.kind = kind;
    }

    @Override
    public final void run() {
        // A run while gameView is still null does nothing, and the focus request is not retried
        // later.
        if (this.kind == 1 && this.activity.gameView != null) {
            this.activity.gameView.requestFocus();
        }
    }
}
