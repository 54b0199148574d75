/*
 * Covers the shell of the started activity by building it with Robolectric, draining the main
 * looper and reading the dialogs it shows as plain text. startShowing and start may launch the app
 * several times in one test. startedBefore and enableBilling prepare stored counters and a fake
 * store before a start. select and choose rebuild the options menu, dispatch an item and return
 * the new dialog or null, and press clicks a button and checks that the dialog closed. text
 * flattens a dialog's visible TextViews into newline-separated lines, which most assertions
 * compare whole.
 */
package de.peldatec.c64.android;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebView;
import android.widget.TextView;
import android.widget.ViewFlipper;

import androidx.appcompat.app.AlertDialog;

import com.google.android.gms.ads.AdView;

import de.peldatec.c64.android.free.AndroidC64Lite;
import de.peldatec.common.android.HTMLViewer;
import de.peldatec.common.game.android.ButtonAssignmentDialog;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * The app shell of the started AndroidC64Lite: its options menu items, their dialogs and buttons,
 * the start-up and resume dialogs, version tracking, the back key and full screen.
 */
@RunWith(RobolectricTestRunner.class)
public class ShellTest {
    /**
     * Holds every controller started in a test, since several tests start the app more than once;
     * tearDown destroys them all.
     */
    private final List<ActivityController<?>> controllers = new ArrayList<>();
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Always the most recently started activity, because each start reassigns it.
     */
    private AndroidC64Lite activity;

    @After
    public void tearDown() {
        for (final ActivityController<?> controller : controllers) {
            controller.pause().stop().destroy();
        }
    }

    /** Start the app and return the dialogs it shows. */
    private List<AlertDialog> startShowing() {
        final ActivityController<AndroidC64Lite> controller = Robolectric.buildActivity(AndroidC64Lite.class).setup();
        controllers.add(controller);
        activity = controller.get();
        idle();
        final List<AlertDialog> shown = new ArrayList<>();
        // getShownDialogs also lists dialogs from earlier starts in the same test, so only those
        // still showing are kept. Each kept dialog is cast, so start dialogs have to be
        // AlertDialogs.
        for (final Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (dialog.isShowing()) {
                shown.add((AlertDialog) dialog);
            }
        }
        return shown;
    }

    /** Start the app, read which dialogs it showed, and close them. */
    private List<String> start() {
        final List<String> shown = new ArrayList<>();
        for (final AlertDialog dialog : startShowing()) {
            shown.add(text(dialog));
            dialog.dismiss();
        }
        return shown;
    }

    /** As if the app had been started this often before. */
    private void startedBefore(final int starts) {
        // The counter lives in the preferences file named after the application class; startAfter
        // checks that one start raises it by one.
        app.getSharedPreferences(app.getClass().getName(), 0).edit().putInt("numAppUsages", starts).commit();
    }

    /** With the Play Store installed and the billing permission granted. */
    private void enableBilling() {
        // Installs a package named com.android.vending, runs the application's onCreate again
        // after the install, then grants the billing permission. The About test shows that the
        // permission alone leaves billingChecker null.
        final PackageInfo store = new PackageInfo();
        store.packageName = "com.android.vending";
        shadowOf(app.getPackageManager()).installPackage(store);
        app.onCreate();
        shadowOf(app).grantPermissions("com.android.vending.BILLING");
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private MenuItem item(final int id) {
        // A fresh RoboMenu is created and prepared on each call, so visibility reflects the
        // current state, such as qualifiers changed during a test.
        final Menu menu = new RoboMenu(activity);
        activity.onCreateOptionsMenu(menu);
        activity.onPrepareOptionsMenu(menu);
        return menu.findItem(id);
    }

    /** Choose a visible options menu item and return the dialog it shows, if any. */
    private AlertDialog select(final int id) {
        final MenuItem item = item(id);
        assertTrue(item.isVisible());
        return choose(item);
    }

    private AlertDialog choose(final MenuItem item) {
        // Compares the latest dialog before and after the selection. Null means either no new
        // dialog, as when Help starts an activity, or a dialog that closed at once.
        final Dialog before = ShadowDialog.getLatestDialog();
        activity.onMenuItemSelected(Window.FEATURE_OPTIONS_PANEL, item);
        idle();
        final Dialog dialog = ShadowDialog.getLatestDialog();
        return dialog == before || !dialog.isShowing() ? null : (AlertDialog) dialog;
    }

    private static void press(final AlertDialog dialog, final int which) {
        // Fails unless the button is visible; after the click and a drained looper, the dialog
        // must have closed.
        assertEquals(View.VISIBLE, dialog.getButton(which).getVisibility());
        dialog.getButton(which).performClick();
        idle();
        assertFalse(dialog.isShowing());
    }

    /** All texts the dialog shows, title, message and buttons, one a line. */
    private static String text(final Dialog dialog) {
        final StringBuilder text = new StringBuilder();
        collect(dialog.getWindow().getDecorView(), text);
        return text.toString();
    }

    private static void collect(final View view, final StringBuilder text) {
        // isShown skips hidden views such as GONE buttons. The recursion is depth first in child
        // order, so a dialog reads, for example, "Highscore\n42\nOK\n".
        if (view instanceof TextView && view.isShown()) {
            text.append(((TextView) view).getText()).append('\n');
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), text);
            }
        }
    }

    private void play() {
        activity.titleView.findViewWithTag(1).performClick();
        idle();
    }

    @Test
    public void aboutShowsTheLiteTextAndTheUpgradeButtonOnlyWithBilling() {
        start();
        AlertDialog about = select(7);
        assertTrue(text(about).startsWith("About\nAn emulator of the Commodore 64.\nVersion "));
        assertTrue(text(about).contains("This free version shows ads."));
        assertFalse(text(about).contains("#"));
        // Without billing the neutral Upgrade button is GONE, so it is also missing from text().
        assertEquals(View.GONE, about.getButton(DialogInterface.BUTTON_NEUTRAL).getVisibility());
        press(about, DialogInterface.BUTTON_POSITIVE);

        // billing permission alone: no billing checker without the Play Store
        shadowOf(app).grantPermissions("com.android.vending.BILLING");
        start();
        // billingChecker stays null when only the permission has been granted.
        assertNull(activity.liteState.billingChecker);
        assertEquals(View.GONE, select(7).getButton(DialogInterface.BUTTON_NEUTRAL).getVisibility());

        enableBilling();
        start();
        about = select(7);
        assertEquals("Upgrade", about.getButton(DialogInterface.BUTTON_NEUTRAL).getText().toString());
        press(about, DialogInterface.BUTTON_NEUTRAL);
        // Pressing Upgrade in About counts exactly one purchase request on the billing checker.
        assertEquals(1, activity.liteState.billingChecker.purchaseRequests);
    }

    @Test
    public void helpShowsTheHelpPage() {
        start();
        // Help opens no dialog; select returns null and the next started activity is the viewer.
        assertNull(select(8));
        final Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(HTMLViewer.class.getName(), intent.getComponent().getClassName());
        assertEquals(R.raw.help, intent.getIntExtra(HTMLViewer.EXTRA_RESOURCE, 0));

        final ActivityController<HTMLViewer> viewer = Robolectric.buildActivity(HTMLViewer.class, intent).setup();
        controllers.add(viewer);
        // The viewer sets RESULT_OK and loads the help page into the WebView that is the first
        // child of its content view.
        assertEquals(HTMLViewer.RESULT_OK, shadowOf(viewer.get()).getResultCode());
        final WebView page = (WebView) ((ViewGroup) viewer.get().findViewById(android.R.id.content)).getChildAt(0);
        assertTrue(shadowOf(page).getLastLoadDataWithBaseURL().data.contains("<h1>C64 emulator</h1>"));
    }

    @Test
    public void exitAsksWithTheAdAndOkCloses() {
        start();
        AlertDialog exit = select(99);
        assertEquals("Do you really want to exit?\nCancel\nOK\n", text(exit));
        press(exit, DialogInterface.BUTTON_NEGATIVE);
        assertFalse(activity.isFinishing());

        // the first exit dialog requested the ad, the next one shows it
        exit = select(99);
        final ViewFlipper flipper = exit.findViewById(R.id.flipper);
        // The dialog's flipper holds the activity's own adView as its first child.
        assertSame(activity.adView, flipper.getChildAt(0));
        assertTrue(activity.adView instanceof AdView);
        press(exit, DialogInterface.BUTTON_POSITIVE);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void exitOnTheC64ScreenClosesTheApp() {
        start();
        play();
        StartPathTest.confirmControls();
        press(select(99), DialogInterface.BUTTON_POSITIVE);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void anUnknownItemIsNotImplemented() {
        start();
        // 12345 is not an item of the app's menu, so the fallback warning dialog appears.
        assertEquals("Warning\nThis function is not available yet.\nOK\n", text(choose(new RoboMenuItem(12345))));
    }

    @Test
    public void upgradeShowsThePriceAndOkStartsThePurchase() {
        enableBilling();
        start();
        AlertDialog upgrade = select(101);
        assertEquals("Upgrade\nThe full version shows no ads. Price: ?\nCancel\nOK\n", text(upgrade));
        press(upgrade, DialogInterface.BUTTON_NEGATIVE);
        // Cancel requests no purchase; only OK raises the count to 1.
        assertEquals(0, activity.liteState.billingChecker.purchaseRequests);
        press(select(101), DialogInterface.BUTTON_POSITIVE);
        assertEquals(1, activity.liteState.billingChecker.purchaseRequests);
    }

    @Test
    public void theAdDialogShowsAtStartAndOnReturn() {
        enableBilling();
        final List<String> shown = start();
        assertTrue(shown.contains("This free version shows ads.\nUpgrade\nCancel\n"));

        // Pause, stop, restart and resume act like leaving the app and coming back, and the ad
        // dialog is shown again.
        controllers.get(0).pause().stop().restart().resume();
        idle();
        AlertDialog ad = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("This free version shows ads.\nUpgrade\nCancel\n", text(ad));
        press(ad, DialogInterface.BUTTON_POSITIVE);

        controllers.get(0).pause().stop().restart().resume();
        idle();
        // The first return was closed with the positive button and requested nothing; here the
        // neutral button alone brings the count to 1.
        press((AlertDialog) ShadowDialog.getLatestDialog(), DialogInterface.BUTTON_NEUTRAL);
        assertEquals(1, activity.liteState.billingChecker.purchaseRequests);
    }

    @Test
    public void startExplainsTheControlsOncePerVersion() {
        start();
        final AlertDialog controls = select(1);
        assertEquals("Controls\nKeys of a hardware keyboard are passed to the C64.\nOK\n", text(controls));
        // The C64 view does not exist until the controls dialog is confirmed.
        assertNull(activity.c64View);
        press(controls, DialogInterface.BUTTON_POSITIVE);
        assertTrue(activity.c64View.isShown());

        activity.getOnBackPressedDispatcher().onBackPressed();
        assertTrue(activity.titleView.isShown());
        // Back on the title, item 1 shows no controls dialog again, because ControlsExplained2 now
        // holds this versionCode.
        assertNull(select(1));
        assertTrue(activity.c64View.isShown());
        assertEquals(activity.versionCode, activity.getAppPrefs().getInt("ControlsExplained2", 0));
    }

    @Test
    public void highscoresShowsTheStoredScore() {
        start();
        activity.getAppPrefs().putInt("highscore", 42);
        assertEquals("Highscore\n42\nOK\n", text(select(2)));
    }

    @Test
    public void assignKeysShowsOnlyWithAKeyboard() {
        start();
        // Without a keyboard qualifier item 6 is hidden; adding "+qwerty" makes the rebuilt menu
        // show it.
        assertFalse(item(6).isVisible());

        RuntimeEnvironment.setQualifiers("+qwerty");
        assertNull(select(6));
        final Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(ButtonAssignmentDialog.class.getName(), intent.getComponent().getClassName());
        // The button names travel under a key made of ButtonAssignmentDialog's package name plus
        // ".buttons".
        assertArrayEquals(AndroidC64.BUTTON_NAMES, intent.getStringArrayExtra(ButtonAssignmentDialog.class.getPackage().getName() + ".buttons"));
    }

    @Test
    public void backLeavesFullScreenThenTheMachineThenTheApp() {
        // the stored setting turns full screen on when the machine starts
        app.getSharedPreferences(app.getClass().getName(), 0).edit().putBoolean("FullScreenMode", true).commit();
        start();
        play();
        StartPathTest.confirmControls();

        assertFalse(activity.getSupportActionBar().isShowing());
        assertTrue((activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) != 0);
        assertEquals("Full screen mode: press back to show the action bar again", ShadowToast.getTextOfLatestToast());

        // The first back only leaves full screen, the second returns to the title and the third
        // finishes the activity.
        back();
        assertTrue(activity.getSupportActionBar().isShowing());
        assertEquals(0, activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN);
        assertTrue(activity.c64View.isShown());
        back();
        assertTrue(activity.titleView.isShown());
        assertFalse(activity.isFinishing());
        back();
        assertTrue(activity.isFinishing());
    }

    private void back() {
        // Sends both key down and key up, as a real key press does, and then drains the looper.
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        idle();
    }

    @Test
    public void versionMessagesShowOnTheFirstStartOfAVersion() {
        final String news = "New in this version\nThe emulated C64 now runs with up to four 1541 floppy drives.\nOK\n";
        final String welcome = "Welcome\nWelcome to the C64 emulator. Press Play to switch on the C64.\nOK\n";
        List<String> shown = start();
        assertTrue(shown.contains(news));
        assertTrue(shown.contains(welcome));

        // A second start of the same version shows neither message.
        shown = start();
        assertFalse(shown.contains(news));
        assertFalse(shown.contains(welcome));

        // an update: news, but no welcome
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).versionCode = 2;
        shown = start();
        assertTrue(shown.contains(news));
        assertFalse(shown.contains(welcome));
        // FirstStart2 holds the versionCode of the last first start, here the 2 set in the package
        // manager's record.
        assertEquals(2, activity.getAppPrefs().getInt("FirstStart2", 0));
    }

    /** Start with the given count of earlier starts; return the titles of the rate and recommend dialogs shown. */
    private String startAfter(final int starts) {
        startedBefore(starts);
        final StringBuilder titles = new StringBuilder();
        for (final String text : start()) {
            // Keeps only the first line, the title, of each rate or recommend dialog, each
            // followed by ';'.
            if (text.startsWith("Rate") || text.startsWith("Recommend")) {
                titles.append(text, 0, text.indexOf('\n')).append(';');
            }
        }
        // After a start the counter equals starts + 1, so startAfter(n) is start number n + 1.
        assertEquals(starts + 1, activity.getAppPrefs().getInt("numAppUsages", 0));
        return titles.toString();
    }

    @Test
    public void theStartCounterAsksToRateEvery13thAndToRecommendEvery19thStart() {
        // rating needs the Play Store
        assertEquals("Recommend the app;", startAfter(12 * 19 - 1));
        enableBilling();
        // 12 earlier starts make this the 13th, which shows Rate only; the 14th below shows
        // nothing and the 19th shows Recommend only.
        assertEquals("Rate the app;", startAfter(12));
        assertEquals("", startAfter(13));
        assertEquals("Recommend the app;", startAfter(18));
        // 246 earlier starts make this the 247th, which is 13 * 19, so both dialogs show, Rate
        // first. The 228th start (12 * 19) before billing was a multiple of 19 only and showed
        // Recommend alone.
        assertEquals("Rate the app;Recommend the app;", startAfter(13 * 19 - 1));
    }

    /** Start on a count that shows the dialog with this title, and return the dialog. */
    private AlertDialog asked(final int starts, final String title) {
        // starts - 1 is stored, so the given number is the count of this start; 13, 26 and 39 are
        // all multiples of 13.
        startedBefore(starts - 1);
        for (final AlertDialog dialog : startShowing()) {
            if (text(dialog).startsWith(title)) {
                return dialog;
            }
        }
        return null;
    }

    @Test
    public void rateLaterAsksAgainAndNeverStopsAsking() {
        enableBilling();
        AlertDialog rate = asked(13, "Rate the app");
        assertEquals("Rate the app\nDo you like the C64 emulator? Please rate it in the store.\nNever\nLater\n", text(rate));
        // The negative button (Later) lets the dialog return on start 26. There the neutral button
        // (Never) sets ratingAppUserDontAsk, and start 39 no longer asks.
        press(rate, DialogInterface.BUTTON_NEGATIVE);
        press(asked(26, "Rate the app"), DialogInterface.BUTTON_NEUTRAL);
        assertTrue(activity.getAppPrefs().preferences.getBoolean("ratingAppUserDontAsk", false));
        // asked returns null when no shown dialog starts with the title.
        assertNull(asked(39, "Rate the app"));
    }

    @Test
    public void storageWorkWaitsForThePermissionAfterTheRationale() throws Exception {
        start();
        // Counts the two runs of the work: one after the rationale and the granted result, and one
        // more with the permission already held.
        final CountDownLatch done = new CountDownLatch(2);
        shadowOf(app.getPackageManager()).setShouldShowRequestPermissionRationale(Manifest.permission.WRITE_EXTERNAL_STORAGE, true);
        activity.requestStoragePermission("Disk images are read from the storage.", done::countDown);
        idle();
        final AlertDialog rationale = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("Disk images are read from the storage.\n", text(rationale));
        // While the rationale is showing, no permission has been requested yet.
        assertNull(shadowOf(activity).getLastRequestedPermission());

        // Cancelling the rationale is what starts the permission request.
        rationale.cancel();
        idle();
        assertEquals(Manifest.permission.WRITE_EXTERNAL_STORAGE, shadowOf(activity).getLastRequestedPermission().requestedPermissions[0]);
        // The granted result is fed back with the request code the activity used, which lets the
        // first work run.
        activity.onRequestPermissionsResult(shadowOf(activity).getLastRequestedPermission().requestCode,
                new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, new int[]{PackageManager.PERMISSION_GRANTED});

        // once granted, the work runs at once
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        activity.requestStoragePermission("Disk images are read from the storage.", done::countDown);
        // The wait succeeds only if the work ran both times, and it gives up after five seconds.
        assertTrue(done.await(5, TimeUnit.SECONDS));
    }
}
