package unnamed;

import android.view.View;

import androidx.activity.OnBackPressedCallback;
import androidx.appcompat.app.ActionBar;

import de.peldatec.c64.android.AndroidC64;
import de.peldatec.common.android.ActivityExt;
import de.peldatec.common.emulation.android.EmulatorActivity;
import de.peldatec.common.game.android.GameActivity;

/**
 * The back handlers of the activity chain; each level registers its own in its onCreate, and the
 * one added last handles the press: kind 0 AndroidC64 (leave full-screen mode, else finish),
 * kind 1 EmulatorActivity (finish), kind 3 GameActivity (title screen: leave the app, else back to
 * the title screen). (The bodies stood in OnBackPressedHelper, the library's dispatcher.)
 */
public final class BackPressCallback extends OnBackPressedCallback {
    public final byte kind;
    public final Object owner;

    public BackPressCallback(GameActivity activity) {
        this(activity, (byte) 3);
    }

    public BackPressCallback(Object owner, byte kind) {
        super(true);
        this.kind = kind;
        this.owner = owner;
    }

    @Override
    public final void handleOnBackPressed() {
        BackPressCallback callback = this;
        switch (callback.kind) {
            case 0: {
                AndroidC64 androidC64 = (AndroidC64) callback.owner;
                View view = androidC64.c64View;
                if (view != null) {
                    ActionBar actionBarCompat = ((ActivityExt) view.getContext()).getSupportActionBar();
                    // Full-screen mode is left with result 0 when there is no action bar, the bar
                    // is hidden, or the content has moved up by at least the bar height.
                    // Otherwise, or with no game view, the activity finishes (AndroidC64.finish
                    // returns to the title screen).
                    if (actionBarCompat == null) {
                        androidC64.setResult(0);
                        androidC64.c64View.toggleFullScreen();
                        break;
                    }
                    int height = actionBarCompat.getHeight();
                    if (!actionBarCompat.isShowing()) {
                        androidC64.setResult(0);
                        androidC64.c64View.toggleFullScreen();
                        break;
                    }
                    if (height != 0) {
                        // Example: hide offset 120 with height 100 gives 120 >= 100, so
                        // full-screen mode is left.
                        if (actionBarCompat.getHideOffset() >= height) {
                            androidC64.setResult(0);
                            androidC64.c64View.toggleFullScreen();
                            break;
                        }
                    }
                }
                androidC64.finish();
                break;
            }
            case 1:
                ((EmulatorActivity) callback.owner).finish();
                break;
            default: {
                GameActivity gameActivity = (GameActivity) callback.owner;
                gameActivity.isRunning();
                View titleView = gameActivity.titleView;
                if (titleView != null && (titleView.hasFocus() || gameActivity.titleView.hasWindowFocus())) {
                    // The callback disables itself and reports the change before the press is
                    // forwarded.
                    callback.setEnabled(false);
                    gameActivity.getOnBackPressedDispatcher().onBackPressed();
                    break;
                }
                gameActivity.finish();
                break;
            }
        }
    }
}
