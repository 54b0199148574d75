package de.peldatec.common.android;

import android.Manifest;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.Rect;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.util.LruCache;
import android.util.SparseArray;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.core.view.WindowCompat;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.List;

import unnamed.AppConstants;
import unnamed.AppNameProvider;
import unnamed.AppPrefs;
import unnamed.CloseDialogListener;
import unnamed.ConfirmListener;
import unnamed.DialogUtils;
import unnamed.EdgeToEdgeHolder;
import unnamed.ExitListener;
import unnamed.PrefsChangeListener;
import unnamed.PrefsHolder;
import unnamed.RateDialogListener;
import unnamed.StorageCallback;
import unnamed.UiRunnable;
import unnamed.WindowInsetsUpdater;

/**
 * Extends the Android Activity with common methods such as showing a help or about dialog
 *
 */
public abstract class ActivityExt extends AppCompatActivity implements AppNameProvider {

    /**
     * Maximum number of resource IDs to cache
     */
    private static final int MAX_RESOURCE_IDS = 500;
    /**
     * Get the resource IDs for identifier names
     *
     */
    public final static LruCache<Integer, Integer> resourceIdCache = new LruCache<>(ActivityExt.MAX_RESOURCE_IDS);
    /**
     * Get string resources for resource IDs
     *
     */
    public final static LruCache<Integer, String> stringCache = new LruCache<>(ActivityExt.MAX_RESOURCE_IDS);

    /**
     * Return whether a string resource with the given name is defined
     *
     * @param context context to get resources from
     * @param name    name of the resource
     * @return true if a string resource with the given name is defined, otherwise false
     */
    public static boolean hasStringResource(final Context context, final String name) {
        // Works because getResourceId yields 0 when no resource with this name exists.
        return ActivityExt.getResourceId(context, name, "string") != 0;
    }

    /**
     * Recycle all resources associated with the view and all of it's
     * child views.
     * This way we help the GC to free up some resources.
     *
     * @param view view to recycle
     */
    public static void recycleViewTree(final View view) {
        // Clearing the drawable callback removes the background's reference back to this view.
        if (view.getBackground() != null) {
            view.getBackground().setCallback(null);
        }

        if (view instanceof ViewGroup) {
            final ViewGroup group = (ViewGroup) view;
            // The child count is read before recursing. All children are removed only after every
            // one of them has been processed.
            final int count = group.getChildCount();
            for (int i = 0; i < count; i++) {
                recycleViewTree(group.getChildAt(i));
            }
            group.removeAllViews();
        }
    }

    /**
     * Get the resource identifier for a named resource
     *
     * @param context   context to get the identifier for
     * @param name      name of the resource
     * @param section   section to search for
     * @return found resource ID
     */
    public static int getResourceId(final Context context, final String name,
                                    final String section) {
        // The cache key combines the hashes of name and section. For example, name "a" (hash 97)
        // and section "b" (hash 98) give the key 97 ^ 98 = 3.
        final int nameHash = name.hashCode();
        final int sectionHash = section.hashCode();
        final Integer key = nameHash ^ sectionHash;

        Integer ret = ActivityExt.resourceIdCache.get(key);

        if (null == ret) {
            final Resources resources = context.getResources();

            // getIdentifier returns 0 for an unknown name. That 0 is cached too, so later misses
            // also skip the lookup.
            ret = resources.getIdentifier(name, section, context.getPackageName());
            ActivityExt.resourceIdCache.put(key, ret);
        }

        return ret;
    }

    /**
     * Get a cached string resource string for the given resource ID.
     * Caches the string in case it may be used later on again.
     *
     * @param context        context to use
     * @param stringResource resource to get
     * @return cached string resource
     */
    public static String getCachedString(final Context context, final int stringResource) {
        // Cached by resource ID alone, for up to MAX_RESOURCE_IDS entries, after which the least
        // recently used one is evicted.
        final Integer key = stringResource;
        String ret = ActivityExt.stringCache.get(key);

        if (null == ret) {
            final Resources resources = context.getResources();

            ret = resources.getString(stringResource);
            ActivityExt.stringCache.put(key, ret);
        }

        return ret;
    }

    /**
     * Get the value of a string resource.
     * The resource ID is cached such that the next access is faster.
     *
     * @param context      context to use
     * @param resourceName name of the string resource to get
     * @return requested string resource
     */
    public static String getResourceString(final Context context, final String resourceName) {
        // An unknown name gives ID 0, so getString throws NotFoundException. The caller then gets
        // the resource name back instead of the text.
        try {
            return ActivityExt.getCachedString(
                    context,
                    ActivityExt.getResourceId(context, resourceName, "string")
            );
        } catch (final Resources.NotFoundException e) {
            Log.d(
                    context.getPackageName(),
                    "Resource not found: '" + resourceName + "'!"
            );

            // we return the resource name to at least print something
            return resourceName;
        }
    }

    /**
     * Override this method to add support for ads to the app
     *
     * @return if true ads support is enabled
     */
    public boolean isAdSupported() {
        // Default for subclasses. It controls whether the ad-supported text and the ad welcome
        // message are used.
        return true;
    }

    /**
     * Override this method to add version tracking to the app
     *
     * @return if true version tracking is enabled
     */
    public boolean isVersionTrackingEnabled() {
        // The whole version tracking block in onCreate runs only when a subclass returns true
        // here.
        return false;
    }

    /**
     * Code version number of the installed app
     */
    public int versionCode = 0;
    public Rect statusBarRect = null;
    public Rect titleBarRect = null;
    public Rect mainWindowRect = null;

    /**
     * Hook that subclasses may override
     */
    public void onPostInit() {
    }

    /**
     * Show the dialog "About"
     */
    public void showAboutDialog() {
        // gather some information needed for the about dialog
        String version = "";

        try {
            // The version is looked up under the installed application's package name.
            version = this.getPackageManager().getPackageInfo(this.getPackageName(), 0).versionName;
        } catch (final PackageManager.NameNotFoundException e) {
            // ignore
        }

        // show the dialog
        final AlertDialog dialog = DialogUtils.createAlertBuilder(
                this,
                this.getResourceString(this, "title_about"),
                this.getResourceString(this, "msg_about").replaceFirst("#VERSION#", version).replaceFirst("#ADSUPPORTED#", !isAdSupported() || !ActivityExt.hasStringResource(this, "msg_adSupported") ? "" : this.getResourceString(this, "msg_adSupported").replaceFirst("#URL_FULL_VERSION#", ""))
        ).create();

        dialog.show();
    }

    /**
     * Show the exit dialog.
     * Override this method to show some other dialog or no dialog at all.
     *
     * @param closeListener listener that will be run in case the user confirms the dialog
     */
    public void showExitDialog(final Runnable closeListener) {
        // showing the dialog may throw an exception, in this case we could not show a dialog,
        // we ignore those exceptions and simply exit the app
        try {
            // exit dialog, exit in case the user really confirms this
            final AlertDialog.Builder alert = DialogUtils.createAlertBuilder(
                    this,
                    this.getResourceString(this, "title_reallyExit"),
                    this.getResourceString(this, "msg_reallyExit")
            );
            final AlertDialog dlg = alert.create();

            // Only "yes" runs closeListener through the ExitListener.
            dlg.setButton(DialogInterface.BUTTON_POSITIVE, this.getResources().getText(android.R.string.yes), new ExitListener(closeListener, (byte) 0));
            dlg.setButton(DialogInterface.BUTTON_NEGATIVE, this.getResources().getText(android.R.string.no), new CloseDialogListener(
                            (byte) 0));
            dlg.show();
        } catch (final Exception e) {
            // If the dialog cannot be built or shown, the activity finishes right away.
            finish();
        }
    }

    /**
     * Called in case a critical error has occurred and using the code in this instance is no longer possible.
     * Logs the error and handles it on the UI thread.
     *
     * @param t throwable that was thrown
     */
    public final void logCriticalError(final Throwable t) {
        Log.e(this.getClass().getSimpleName(), "A critical error has occurred", t);
        // Handling after the log entry is done on the UI thread, so this method can be called from
        // any thread.
        this.runOnUiThread(new UiRunnable(this, t, (byte) 1));
    }

    /**
     * Show help
     */
    public final void showHelp() {
        // Passes the raw "help" resource and the app icon as extras; HTMLViewer reads both.
        startActivity(
                new Intent()
                        .setClass(this, HTMLViewer.class)
                        .putExtra(
                                HTMLViewer.EXTRA_RESOURCE,
                                ActivityExt.getResourceId(this, "help", "raw")
                        )
                        .putExtra(HTMLViewer.EXTRA_ICON, this.getAppIconResId())
        );
    }

    @Override
    public String getApplicationClassName() {
        return getApplication().getClass().getName();
    }

    /**
     * Close the activity
     */
    @Override
    public void finish() {
        // close the activity only if it is not already finishing
        if (!isFinishing()) {
            // Skips super.finish when finishing is already underway, so repeated calls have no
            // further effect.
            super.finish();
        }
    }

    @Override
    public final void onConfigurationChanged(final Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        final View content = findViewById(android.R.id.content);
        if (content != null) {
            // Posted rather than run directly, so the update happens on the UI thread after the
            // current callback has returned.
            content.post(
                    new WindowInsetsUpdater(
                            this,
                            (byte) 1
                    )
            );
        }

        this.refreshLayout();
    }

    @Override
    public final void onContentChanged() {
        // Only API 35 and later are handled. The edge-to-edge mode is always 2, as set in the
        // constructor.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.VANILLA_ICE_CREAM) {
            // For mode 2 the insets are applied only when no OptOutEdgeToEdgeEnforcement style
            // exists. Modes 3 and 4 always apply them.
            final int mode = this.edgeToEdgeMode;
            // nothing to do unless edge-to-edge has to be applied for this mode
            if (mode != 3 && mode != 4
                    && (mode != 2 || this.getTheme() != null && this.getResourceId(this, "OptOutEdgeToEdgeEnforcement", "style") != 0)) {
                return;
            }
            // The first child of the content frame is the layout set through setContentView. It is
            // null before any content is set.
            final View contentRoot = ((ViewGroup) findViewById(android.R.id.content)).getChildAt(0);
            if (contentRoot != null) {
                // Insets are applied directly on the main thread; from any other thread they are
                // posted to it.
                if (DialogUtils.isOnMainThread()) {
                    EdgeToEdgeHolder.applyInsets(contentRoot, getWindow(), mode);
                } else {
                    this.runOnUiThread(new UiRunnable(this, contentRoot, (byte) 2));
                }
            }
        }
    }

    @Override
    public final void setContentView(final View view) {
        super.setContentView(view);

        // Both View overloads apply the edge-to-edge helper to the given view.
        this.edgeToEdgeHelper.applyTo(view);
    }

    @Override
    public final void setContentView(final View view, final ViewGroup.LayoutParams params) {
        super.setContentView(view, params);

        this.edgeToEdgeHelper.applyTo(view);
    }

    @Override
    public final void setContentView(final int layoutResId) {
        super.setContentView(layoutResId);

        final View decorView = getWindow().getDecorView();
        // For a layout ID the inflated root is not at hand here, so the decor view gets the helper
        // instead.
        this.edgeToEdgeHelper.applyTo(decorView);
    }

    /**
     * Refresh the layout.
     * Needed in case of changes to the safe area.
     */
    public final void refreshLayout() {
        // if on main thread we can directly refresh the layout,
        // otherwise we need to force this
        if (DialogUtils.isOnMainThread()) {
            // On the main thread the refresh runs directly; otherwise WindowInsetsUpdater is
            // posted to the UI thread.
            getWindow().getDecorView().requestApplyInsets();
        } else {
            this.runOnUiThread(new WindowInsetsUpdater(this, (byte) 0));
        }
    }

    /**
     * Run the callback if writing to the external storage is permitted, otherwise ask for the permission.
     *
     * @param permissionRationale message explaining why the permission is needed
     * @param callback callback which is executed once the permission is available
     */
    public final void requestStoragePermission(final String permissionRationale, final StorageCallback callback) {
        // check whether we have sufficient rights
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
            // rights are already granted, execute listener
            (new Thread(callback)).start();
        } else {
            // we have not been granted the WRITE_EXTERNAL_STORAGE permission,
            // explain why we need it and ask for it

            final UiRunnable grantedCallback = new UiRunnable(this, callback, (byte) 0);

            boolean showRationale;

            // On API 31 exactly, the PackageManager variant is looked up by reflection. If it is
            // missing or the call fails, the activity's own rationale check is used. All other
            // versions use the activity's check.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S_V2) {
                showRationale = shouldShowRequestPermissionRationale(Manifest.permission.WRITE_EXTERNAL_STORAGE);
            } else if (Build.VERSION.SDK_INT == Build.VERSION_CODES.S) {
                try {
                    final PackageManager pm = this.getApplication().getPackageManager();
                    final Class<?>[] valueTypes = {String.class};
                    final Method deniedEverMethod = PackageManager.class.getMethod(
                            "shouldShowRequestPermissionRationale", valueTypes
                    );
                    showRationale = (Boolean) deniedEverMethod.invoke(pm, Manifest.permission.WRITE_EXTERNAL_STORAGE);
                } catch (final NoSuchMethodException | InvocationTargetException |
                               IllegalAccessException e) {
                    showRationale = shouldShowRequestPermissionRationale(Manifest.permission.WRITE_EXTERNAL_STORAGE);
                }
            } else {
                showRationale = shouldShowRequestPermissionRationale(Manifest.permission.WRITE_EXTERNAL_STORAGE);
            }
            // Without a rationale the UiRunnable is run directly on the calling thread. With a
            // rationale, it runs only when the rationale dialog is cancelled.
            if (!showRationale) {
                grantedCallback.run();
            } else {
                final ConfirmListener confirmListener = new ConfirmListener(
                        grantedCallback,
                        (byte) 0
                );
                final AlertDialog.Builder builder = DialogUtils.createAlertBuilder(
                        this,
                        "",
                        permissionRationale
                );
                builder.setOnCancelListener(confirmListener);
                builder.create().show();
            }
        }
    }

    // perform automatic version tracking
    @Override
    public void onCreate(final Bundle savedInstanceState) {
        // Without resources no string lookups can work, so the activity finishes before any setup.
        if (null == this.getResources()) {
            finish();
            return;
        }
        super.onCreate(savedInstanceState);

        getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);

        // requestFeature must come before content is added. A RuntimeException from it or from the
        // action bar is only logged, so startup continues.
        if ((getResources().getConfiguration().uiMode & 6) != 0) {
            try {
                this.getWindow().requestFeature(Window.FEATURE_ACTION_BAR);
                if (this.getSupportActionBar() != null) {
                    final ActionBar actionBar = this.getSupportActionBar();
                    // The bar is updated only when it is not hidden yet, so repeated creation does
                    // not toggle it again.
                    if (actionBar.isShowing()) {
                        actionBar.hide();
                    }
                }
            } catch (final RuntimeException e) {
                Log.w(this.getClass().getSimpleName(), "Could not hide the support action bar", e);
            }
        }

        // version tracking of the app
        if (isVersionTrackingEnabled()) {
            // get the current version code
            final PackageManager packageManager = this.getPackageManager();
            int code;
            try {
                code = packageManager.getPackageInfo(this.getPackageName(), 0).versionCode;
            } catch (final PackageManager.NameNotFoundException e) {
                Log.w(AppConstants.class.getSimpleName(), "Could not determine the version code for " + this.getPackageName(), e);
                // A version code of -1 can never exceed the stored value, so no new-version or
                // welcome message is shown.
                code = -1;
            }
            this.versionCode = code;

            // the app was started once again, store this information
            this.getAppPrefs().putInt(
                    "numAppUsages",
                    this.getAppPrefs().getInt("numAppUsages", 0) + 1
            );
            // show a message in case the app was just updated
            int firstStart = 0;
            try {
                firstStart = this
                        .getAppPrefs()
                        .getInt(
                                "FirstStart2",
                                0
                        );
            } catch (final Exception e) {
                // ignore if that did not work
            }

            // The current version code is stored before any message is shown, so each message
            // appears at most once per version. For example, stored 0 and current 42 stores 42,
            // and the next start skips this block.
            if (firstStart < this.versionCode) {
                try {
                    this.getAppPrefs().putInt(
                            "FirstStart2",
                            versionCode
                    );

                    // is there a welcome message to print for this version?
                    if (ActivityExt.hasStringResource(this, "msg_newInVersion")
                            && !ActivityExt.getResourceString(this, "msg_newInVersion").isEmpty()) {
                        DialogUtils.showAlertOnUiThread(
                                this,
                                ActivityExt.getResourceString(this, "title_newInVersion"),
                                ActivityExt.getResourceString(this, "msg_newInVersion")
                        );
                    }

                    // also show the welcome message at the first start
                    if (firstStart == 0 && ActivityExt.hasStringResource(this, "msg_welcomeAll")
                            && !ActivityExt.getResourceString(this, "msg_welcomeAll").isEmpty()) {
                        // A stored value of 0 means the app never ran with tracking before. In
                        // that case msg_welcomeAll is preferred, and msg_welcome is shown only for
                        // ad-supported apps.
                        DialogUtils.showAlertOnUiThread(
                                this,
                                ActivityExt.getResourceString(this, "title_welcome"),
                                ActivityExt.getResourceString(this, "msg_welcomeAll")
                        );
                    } else if (firstStart == 0 && isAdSupported() && ActivityExt.hasStringResource(this, "msg_welcome")
                            && !ActivityExt.getResourceString(this, "msg_welcome").isEmpty()) {
                        DialogUtils.showAlertOnUiThread(
                                this,
                                ActivityExt.getResourceString(this, "title_welcome"),
                                ActivityExt.getResourceString(this, "msg_welcome")
                        );
                    }
                } catch (final Exception e) {
                    // ignore
                }
            }

            // in case PlayStore is present ask the user to rate the app every 13th time starting the app
            final PackageManager vendingManager = this.getPackageManager();
            boolean playStoreFound = true;
            try {
                // An exception here means the Play Store is not installed, and the rating prompt
                // is skipped.
                vendingManager.getPackageInfo("com.android.vending", PackageManager.GET_ACTIVITIES);
            } catch (final PackageManager.NameNotFoundException | RuntimeException e) {
                // no Playstore, do nothing
                playStoreFound = false;
            }

            // The counter was already incremented for this start, so the prompt appears on starts
            // 13, 26, 39 and so on, unless the user opted out.
            if (playStoreFound && (this.getAppPrefs().getInt("numAppUsages", 0)
                    % 13) == 0
                    && ActivityExt.hasStringResource(
                    this,
                    "title_rateApp"
            ) && !this.getAppPrefs().preferences.getBoolean(
                    "ratingAppUserDontAsk",
                    false
            )) {
                final RateDialogListener rateListener = new RateDialogListener(
                        this,
                        (byte) 3
                );
                final RateDialogListener neverListener = new RateDialogListener(
                        this,
                        (byte) 0
                );
                final CloseDialogListener laterListener = new CloseDialogListener(
                        (byte) 0
                );
                final AlertDialog.Builder rateApp = DialogUtils.createAlertBuilder(
                        this,
                        ActivityExt.getResourceString(
                                this,
                                "title_rateApp"
                        ),
                        ActivityExt.getResourceString(
                                this,
                                "msg_rateApp"
                        )
                );
                rateApp.setOnCancelListener(rateListener);
                rateApp.setNeutralButton(this.getResourceString(this, "btn_never"), neverListener);
                rateApp.setNegativeButton(this.getResourceString(this, "btn_later"), laterListener);
                rateApp.create().show();
            }

            // ask the user every 19th time to recommend the app
            if ((this.getAppPrefs().getInt("numAppUsages", 0)
                    % 19) == 0
                    && ActivityExt.hasStringResource(
                    this,
                    "title_recommendApp"
            ) && !this.getAppPrefs().preferences.getBoolean(
                    "recommandAppUserDontAsk",
                    false
            )) {
                final RateDialogListener recommendListener = new RateDialogListener(
                        this,
                        (byte) 1
                );
                final RateDialogListener neverListener = new RateDialogListener(
                        this,
                        (byte) 2
                );
                final CloseDialogListener laterListener = new CloseDialogListener(
                        (byte) 0
                );
                final AlertDialog.Builder recommendApp = DialogUtils.createAlertBuilder(
                        this,
                        ActivityExt.getResourceString(
                                this,
                                "title_recommendApp"
                        ),
                        ActivityExt.getResourceString(
                                this,
                                "msg_recommendApp"
                        )
                );
                recommendApp.setOnCancelListener(recommendListener);
                recommendApp.setNeutralButton(this.getResourceString(this, "btn_never"), neverListener);
                recommendApp.setNegativeButton(this.getResourceString(this, "btn_later"), laterListener);
                recommendApp.create().show();
            }
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.VANILLA_ICE_CREAM) {
            final int mode = this.edgeToEdgeMode;
            // On API 35 and later, mode 2 applies the opt-out style when the theme defines it.
            // Otherwise edge-to-edge drawing is set up on the window. applyStyle with false keeps
            // attributes that are already set.
            if ((mode == 2 || mode == 5)
                    && (this.getTheme() != null && this.getResourceId(this, "OptOutEdgeToEdgeEnforcement", "style") != 0)) {
                this.getTheme().applyStyle(this.getResourceId(this, "OptOutEdgeToEdgeEnforcement", "style"), false);
            } else if (mode == 3 || mode == 4 || (mode == 2 && (this.getTheme() == null || this.getResourceId(this, "OptOutEdgeToEdgeEnforcement", "style") == 0))) {
                WindowCompat.setDecorFitsSystemWindows(getWindow(), false);
                getWindow().setStatusBarColor(Color.TRANSPARENT);
                getWindow().setNavigationBarColor(Color.TRANSPARENT);
            }
        }
    }

    @Override
    public boolean onCreateOptionsMenu(final Menu menu) {
        final boolean result = super.onCreateOptionsMenu(menu);

        // Every item is added only if its ID is not in the menu yet, so repeated calls do not add
        // duplicates. Order values 56, 57 and 99 place About, Help and Exit in that sequence.
        if (menu.findItem(7) == null) {
            // show menu entry for "about"
            final MenuItem about = menu.add(
                    0,
                    7,
                    7 * 8,
                    this.getResourceString(this, "menu_about")
            );
            about.setIcon(ActivityExt.getResourceId(this, "menu_about", "drawable"));
            // we don't want to generate an exception in this menu
            try {
                about.setShowAsAction(MenuItem.SHOW_AS_ACTION_NEVER);
            } catch (final Exception e) {
                // ignore about dialog not working in top level menu
            }
        }

        if ((menu.findItem(8) == null) && (ActivityExt.getResourceId(
                this,
                "help",
                "raw"
        ) != 0)) {
            // Help is offered only if a raw "help" resource exists and HTMLViewer is declared as
            // an activity of this package. Otherwise startActivity in showHelp would fail.
            try {
                // make sure the app is registered to handle HTML help itself
                final PackageInfo packageInfo = this.getPackageManager().getPackageInfo(this.getPackageName(), PackageManager.GET_ACTIVITIES);
                boolean htmlViewerFound = false;

                if (packageInfo.activities != null) {
                    for (final ActivityInfo info : packageInfo.activities) {
                        if (HTMLViewer.class.getName().equals(info.name)) {
                            htmlViewerFound = true;
                            break;
                        }
                    }
                }

                if (htmlViewerFound) {
                    // show menu entry for "help"
                    final MenuItem help = menu.add(
                            0,
                            8,
                            7 * 8 + 1,
                            this.getResourceString(this, "menu_help")
                    );
                    help.setIcon(ActivityExt.getResourceId(this, "menu_help", "drawable"));
                    // we don't want to generate an exception in this menu
                    try {
                        help.setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);
                    } catch (final Exception e) {
                        // ignore help not working in top level menu
                    }
                }
            } catch (final PackageManager.NameNotFoundException e) {
                // ignore if we could not find out whether help is there or not
            }
        }

        if (menu.findItem(99) == null) {
            // add exit menu item
            final MenuItem exit = menu.add(
                    0,
                    99,
                    99,
                    this.getResourceString(this, "menu_exit")
            );
            exit.setIcon(ActivityExt.getResourceId(this, "menu_exit", "drawable"));
            // we don't want to generate an exception in this menu
            try {
                exit.setShowAsAction(MenuItem.SHOW_AS_ACTION_NEVER);
            } catch (final Exception e) {
                // ignore exit not working in top level menu
            }
        }

        return result;
    }

    /**
     * Free resources
     */
    @Override
    public void onDestroy() {
        super.onDestroy();

        // Recycling runs after super.onDestroy. Every Throwable is swallowed, including a missing
        // content view.
        try {
            // release the resources of the views
            ActivityExt.recycleViewTree(this.getWindow().getDecorView().findViewById(android.R.id.content));
        } catch (final Throwable t) {
            // ignore everything here
        }
    }

    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {
        switch (item.getItemId()) {
            case 7:
                showAboutDialog();
                break;
            case 99:
                // the activity finishes once the user confirms
                showExitDialog(this::finish);
                break;
            case 8:
                showHelp();
                break;
            // Unknown IDs show a "not implemented" alert and are then passed to the superclass.
            // The method always returns true.
            default:
                // show "not implemented" message
                DialogUtils.showAlertOnUiThread(
                        this,
                        this.getResourceString(this, "title_warning"),
                        this.getResourceString(this, "msg_notImplemented")
                );

                super.onOptionsItemSelected(item);
        }

        return true;
    }
    /**
     * SparseArray that maps request codes to a list of Runnable objects
     */
    public final SparseArray<List<Runnable>> grantedCallbacks = new SparseArray<>(),
            deniedCallbacks = new SparseArray<>();

    @Override
    public final void onRequestPermissionsResult(final int requestCode, final String[] permissions, final int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        // check which callbacks need to be run
        final List<Runnable> newPermissionGranted = this.grantedCallbacks.get(requestCode);
        // Only grantResults[0] is checked, and an empty result counts as denied. Both callback
        // lists for this code are removed after one result, so each set runs at most once, on its
        // own thread.
        if (newPermissionGranted != null) {
            if ((grantResults.length > 0) && (grantResults[0] == PackageManager.PERMISSION_GRANTED)) {
                // run all callbacks that were waiting for a granted permission
                for (final Runnable callback : newPermissionGranted) {
                    (new Thread(callback)).start();
                }
            } else {
                // run all callbacks that were waiting for a denied permission
                final List<Runnable> newPermissionDenied = this.deniedCallbacks.get(requestCode);
                if (newPermissionDenied != null) {
                    for (final Runnable callback : newPermissionDenied) {
                        (new Thread(callback)).start();
                    }
                }
            }

            // remove the callbacks
            this.grantedCallbacks.remove(requestCode);
            this.deniedCallbacks.remove(requestCode);
        }
    }

    @Override
    public void onStart() {
        super.onStart();

        final View content = findViewById(android.R.id.content);
        if (content != null) {
            content.post(
                    new WindowInsetsUpdater(
                            this,
                            (byte) 1
                    )
            );
        }
    }

    @Override
    public final void openOptionsMenu() {
        try {
            final Configuration config = this.getResources().getConfiguration();
            // The screen layout is reduced to "large" only while the menu opens, then the original
            // value is restored.
            final int orgScreenLayoutSize = config.screenLayout;

            // check that the current screen layout size is greater than size large
            if ((orgScreenLayoutSize & Configuration.SCREENLAYOUT_SIZE_MASK) > Configuration.SCREENLAYOUT_SIZE_LARGE) {
                // if that's true temporarily change the configuration to size large
                config.screenLayout = Configuration.SCREENLAYOUT_SIZE_LARGE;
                // show the options menu
                super.openOptionsMenu();
                // restore the original configuration
                config.screenLayout = orgScreenLayoutSize;
            } else {
                // show the options menu directly
                super.openOptionsMenu();
            }
        } catch (final NullPointerException e) {
            Log.e(this.getClass().getSimpleName(), "Failed opening the options menu!", e);
        }
    }

    /**
     * edge-to-edge display mode
     */
    public final int edgeToEdgeMode;
    /**
     * holds the implementation for making the app a real edge-to-edge app
     */
    public final EdgeToEdgeHolder edgeToEdgeHelper;

    /**
     * Holds the preferences for the app
     */
    public final PrefsHolder prefsHolder = new PrefsHolder(this);

    /**
     * Create a new activity
     */
    public ActivityExt() {
        super();

        // Fixed at 2 for every instance, because the field is final and assigned only here.
        this.edgeToEdgeMode = 2;
        this.edgeToEdgeHelper = new EdgeToEdgeHolder(this, (byte) 5);
    }

    /**
     * Get the log and activity icon
     *
     * @return task icon
     */
    public int getAppIconResId() {
        // The mipmap icon is preferred over the drawable. The result is 0 if neither exists.
        int result = ActivityExt.getResourceId(this, "appicon", "mipmap");
        if (0 == result) {
            result = ActivityExt.getResourceId(this, "appicon", "drawable");
        }

        return result;
    }

    /**
     * Get access to the preferences of the app.
     * The preferences are created on first access.
     *
     * @return app preferences
     */
    public final AppPrefs getAppPrefs() {
        final PrefsHolder holder = this.prefsHolder;
        // Double-checked creation under the holder's lock, so only one AppPrefs is built and its
        // change listener is registered once.
        if (holder.prefs == null) {
            synchronized (holder) {
                if (holder.prefs == null) {
                    final ActivityExt activity = holder.activity;
                    final String name = activity.getApplicationClassName();
                    // The preferences file is named after the application class, opened in private
                    // mode.
                    final AppPrefs prefs = new AppPrefs(activity.getSharedPreferences(name, Context.MODE_PRIVATE));
                    prefs.registerOnSharedPreferenceChangeListener(new PrefsChangeListener(holder));
                    holder.prefs = prefs;
                }
            }
        }
        return holder.prefs;
    }
}
