/*
 * Each instance handles back presses for one owner whose type must match its kind, or the cast
 * throws: kind 0 leaves full-screen mode or finishes, kind 1 finishes, and every other kind passes
 * the press on from the title screen or finishes.
 */
package unnamed;

import android.app.Activity;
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
        // Kind 3 is never tested on its own; any kind other than 0 and 1 takes the GameActivity
        // branch.
        this(activity, (byte) 3);
    }

    public BackPressCallback(Object owner, byte kind) {
        // true makes the callback enabled from the start, so it takes presses as soon as it is
        // added.
        super(true);
        this.kind = kind;
        this.owner = owner;
    }

    @Override
    public final void handleOnBackPressed() {
        switch (this.kind) {
            case 0: {
                AndroidC64 androidC64 = (AndroidC64) this.owner;
                View view = androidC64.c64View;
                if (view != null) {
                    // The bar comes from the view's context, which must be an ActivityExt, not
                    // from androidC64 itself.
                    ActionBar actionBar = ((ActivityExt) view.getContext()).getSupportActionBar();
                    // Full-screen mode is left with RESULT_CANCELED when there is no action bar, the bar
                    // is hidden, or the content has moved up by at least the bar height.
                    // Otherwise, or with no game view, the activity finishes (AndroidC64.finish
                    // returns to the title screen).
                    if (actionBar == null) {
                        androidC64.setResult(Activity.RESULT_CANCELED);
                        androidC64.c64View.toggleFullScreen();
                        break;
                    }
                    int height = actionBar.getHeight();
                    if (!actionBar.isShowing()) {
                        androidC64.setResult(Activity.RESULT_CANCELED);
                        androidC64.c64View.toggleFullScreen();
                        break;
                    }
                    // With height 0 the offset test is skipped, so a showing bar of zero height
                    // leads to finish.
                    if (height != 0) {
                        // Example: hide offset 120 with height 100 gives 120 >= 100, so
                        // full-screen mode is left.
                        if (actionBar.getHideOffset() >= height) {
                            androidC64.setResult(Activity.RESULT_CANCELED);
                            androidC64.c64View.toggleFullScreen();
                            break;
                        }
                    }
                }
                androidC64.finish();
                break;
            }
            case 1:
                ((EmulatorActivity) this.owner).finish();
                break;
            default: {
                GameActivity gameActivity = (GameActivity) this.owner;
                gameActivity.isRunning();
                View titleView = gameActivity.titleView;
                // Focus on titleView or its window marks the title screen; a null titleView always
                // leads to finish.
                if (titleView != null && (titleView.hasFocus() || gameActivity.titleView.hasWindowFocus())) {
                    // The callback disables itself and reports the change before the press is
                    // forwarded.
                    setEnabled(false);
                    // Since this callback is now disabled, the dispatcher hands the re-sent press
                    // to an earlier enabled callback or its default action instead of back here;
                    // nothing here enables it again.
                    gameActivity.getOnBackPressedDispatcher().onBackPressed();
                    break;
                }
                gameActivity.finish();
                break;
            }
        }
    }
}
