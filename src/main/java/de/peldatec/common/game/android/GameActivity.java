package de.peldatec.common.game.android;

import android.app.Dialog;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.media.AudioManager;
import android.os.Build;
import android.os.Bundle;
import android.util.SparseArray;
import android.view.Display;
import android.view.Gravity;
import android.view.KeyCharacterMap;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.appcompat.app.AlertDialog;
import androidx.lifecycle.ViewModelProvider;
import androidx.lifecycle.ViewModelStore;

import de.peldatec.c64.android.AndroidC64;
import de.peldatec.common.android.ActivityExt;
import de.peldatec.common.android.ui.ImageButtonExt;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import unnamed.ActivityCallback;
import unnamed.AppPrefs;
import unnamed.BackPressCallback;
import unnamed.CloseDialogListener;
import unnamed.DialogUtils;
import unnamed.DismissListener;
import unnamed.GameControl;
import unnamed.GameRunnable;
import unnamed.GameViewModel;
import unnamed.InputDeviceUtils;
import unnamed.KeyBinding;
import unnamed.LiveDataObserver;
import unnamed.MenuClickListener;

/**
 * Activity to run our games.
 * Derive your own implementation from this class.
 *
 */
public abstract class GameActivity extends ActivityExt implements SensorEventListener, GameControl {
    
    public static final int DEFAULT_FLAG = 0;
    // the game's view model
    public GameViewModel gameViewModel;
    public TitleView titleView = null;
    public View gameView = null;
    // defines how the title image should be scaled
    public final ImageView.ScaleType scaleType = ImageView.ScaleType.FIT_CENTER;
    public ActivityResultLauncher<Intent> resultLauncher;

    public GameActivity() {
        new GameRunnable(this, (byte) 0);
    }

    @Override
    public final boolean isAdSupported() {
        // Ads are never supported for this activity.
        return false;
    }

    /**
     * Create the game and load the key mappings from the preferences.
     */
    public final void loadKeyMappings() {
        // Same monitor as the synchronized showTitleScreen.
        synchronized (this) {
            try {
                // create the game instance
                createGame();
                runOnUiThread(new GameRunnable(this, (byte) 1));
            } catch (Throwable t) {
                // A failure creating the game is only logged, so the key mappings below are still
                // read.
                logCriticalError(t);
            }

            // Read the preset key mappings.
            // Create all key mapping entries that we have.
            try {
                final AppPrefs appPrefs = getAppPrefs();

                loadSettings();

                // Stored mappings are read only if the first button name has a "Key_" entry; that
                // one entry stands for the whole set.
                if (appPrefs.preferences.contains("Key_" + AndroidC64.BUTTON_NAMES[0])) {
                    final HashMap keyboardMap = new HashMap();

                    loadSettings();
                    // Reads the first nine names of AndroidC64.BUTTON_NAMES, so that array needs at least
                    // nine entries; a missing key reads as -1.
                    for (int i = 0; i < 9; ++i) {
                        final String button = AndroidC64.BUTTON_NAMES[i];

                        keyboardMap.put(getAppPrefs().getInt("Key_" + button, -1), button);
                    }
                    applyKeyMappings();
                }

            } catch (Exception e) {
            }
        }
    }

    /**
     * Exit from this activity
     */
    public final void exitActivity() {
        // Calls super.finish directly, because the overridden finish would only return to the
        // title screen.
        super.finish();
    }

    /**
     * Setup the game view and load the key mappings.
     */
    public final void setupGameView() {
        final FrameLayout frameLayout;

        // inflate the fitting view containing our game view
        setContentView(this.gameView = View.inflate(this, getLayoutId(), null));
        // do we have a view that is to be hidden for this version of the platform?
        View viewToHide = findViewById(getHiddenViewId());
        // Subclasses may return an id that is not in this layout; then nothing is hidden.
        if (viewToHide != null) {
            viewToHide.setVisibility(View.GONE);
        }
        // create and add our game view
        frameLayout = (FrameLayout) findViewById(getContainerId());
        final View gameView = createGameView();

        // detach the game view from a previous parent
        if (gameView.getParent() != null) {
            ((ViewGroup) gameView.getParent()).removeView(gameView);
        }
        // Index 0 places the game view beneath any other children of the container.
        frameLayout.addView(gameView, 0);
        // we finally load the key mappings
        loadKeyMappings();
    }

    public abstract void loadSettings();

    /**
     * Get the layout ID to use for the main window
     */
    public abstract int getLayoutId();

    /**
     * Get the ID of the view that is to be hidden for this version of Android.
     */
    public abstract int getHiddenViewId();

    /**
     * Create the view in which our engine's content is rendered
     *
     * @return this class' content view instance
     */
    public abstract View createGameView();

    /**
     * Create an instance of our game engine
     *
     * @return this class' game engine
     */
    public abstract Runnable createGame();

    /**
     * Get the ID of the container into which we should embed our game view.
     * This will most often be a FrameLayout.
     */
    public abstract int getContainerId();

    /**
     * Get the color to use as the background color of the title screen
     */
    public abstract int getBackgroundColor();

    /**
     * Get the ID of the image to display on the title screen
     */
    public abstract int getTitleImageId();

    /**
     * Ask our derived class to apply our changed key mappings to the game engine
     */
    public abstract void applyKeyMappings();

    /**
     * Show the preferences page
     */
    public abstract void showSettings();

    /**
     * Show the title screen with the game's game modes
     */
    public final synchronized void showTitleScreen() {
        try {
            // The title view is created once and reused; requesting focus lets it receive the
            // Start key and lets finish tell whether it is showing.
            if (this.titleView == null) {
                // use our title screen
                this.titleView = new TitleView(this, this);
            }
            setContentView(this.titleView);
            this.titleView.requestFocus();
        } catch (Throwable t) {
            logCriticalError(t);
        }
    }

    /**
     * Show the controls using a dialog
     */
    public final void showControlsHelp() {
        isRunning();
        String msg;

        final AppPrefs appPrefs = getAppPrefs();

        try {
            loadKeyMappings();
        } catch (Exception e) {
        }

        final Map buttonAssignments = new HashMap();

        // create the explanation of the controls
        Configuration config = getResources().getConfiguration();

        if (!buttonAssignments.isEmpty() && hasStringResource(this, "msg_keyboard") && ((Configuration.NAVIGATION_DPAD == config.navigation) || (Configuration.NAVIGATION_UNDEFINED == config.navigation) || (Configuration.KEYBOARD_NOKEYS != config.keyboard) || InputDeviceUtils.isGameControllerAttached())) {
            // names for the keys that have no readable display label
            final SparseArray keyNames = new SparseArray();

            keyNames.put(KeyEvent.KEYCODE_DPAD_LEFT, "DPad Left");
            keyNames.put(KeyEvent.KEYCODE_DPAD_RIGHT, "DPad Right");
            keyNames.put(KeyEvent.KEYCODE_DPAD_UP, "DPad Up");
            keyNames.put(KeyEvent.KEYCODE_DPAD_DOWN, "DPad Down");
            keyNames.put(KeyEvent.KEYCODE_BUTTON_L1, "Left Top Button");
            keyNames.put(KeyEvent.KEYCODE_BUTTON_R1, "Right Top Button");
            keyNames.put(KeyEvent.KEYCODE_BUTTON_A, "Button A");
            keyNames.put(KeyEvent.KEYCODE_BUTTON_B, "Button B");
            keyNames.put(KeyEvent.KEYCODE_BUTTON_X, "Button X");
            keyNames.put(KeyEvent.KEYCODE_BUTTON_Y, "Button Y");
            // For models with this prefix, the Y, X and center keys get symbol names instead.
            if (Build.MODEL.startsWith("R800")) {
                keyNames.put(KeyEvent.KEYCODE_BUTTON_Y, "Triangle Button");
                keyNames.put(KeyEvent.KEYCODE_DPAD_CENTER, "Cross Button");
                keyNames.put(KeyEvent.KEYCODE_BUTTON_X, "Square Button");
            } else {
                keyNames.put(KeyEvent.KEYCODE_DPAD_CENTER, "DPad Center");
            }
            final StringBuilder assignmentList = new StringBuilder();
            // Key codes without an entry in keyNames use the built-in keyboard's display label.
            final KeyCharacterMap keyCharacterMap = KeyCharacterMap.load(KeyCharacterMap.BUILT_IN_KEYBOARD);

            for (Iterator it = buttonAssignments.entrySet().iterator(); it.hasNext();) {
                final Map.Entry entry = (Map.Entry) it.next();
                final KeyBinding button = (KeyBinding) entry.getKey();
                final Integer key = (Integer) entry.getValue();

                String buttonName = button.name;
                final String lowerName = buttonName.toLowerCase();
                // the resource key only keeps the letters and underscores of the button name
                final StringBuilder resourceKey = new StringBuilder("btn_");

                // Same resource key rule as ButtonAssignmentDialog: "Fire 1" looks up "btn_fire".
                for (int i = 0; i < lowerName.length(); i++) {
                    final char c = lowerName.charAt(i);

                    if (Character.isLetter(c) || c == '_') {
                        resourceKey.append(c);
                    }
                }

                final String labelKey = resourceKey.toString();

                buttonName = hasStringResource(this, labelKey) ? getResourceString(this, labelKey) : buttonName;

                final String assignment = "'" + (keyNames.get(key.intValue()) != null ? keyNames.get(key.intValue()) : keyCharacterMap.getDisplayLabel(key.intValue())) + "' => " + buttonName;

                // The separator goes only between entries, e.g. "'A' => Fire, 'B' => Jump".
                if (assignmentList.length() >= 1) {
                    assignmentList.append(", ");
                }
                assignmentList.append(assignment);
            }

            // "%1" in msg_keyboard is replaced by the list of assignments.
            msg = getResourceString(this, "msg_controls") + " " + getResourceString(this, "msg_keyboard").replace("%1", assignmentList.toString());
        } else {
            msg = getResourceString(this, "msg_controls");
        }

        // The controls dialog appears once per app version: after it shows, the stored value
        // equals versionCode, and only a higher versionCode shows it again.
        if (null != appPrefs && appPrefs.getInt("ControlsExplained2", 0) < versionCode && msg != null && !msg.isEmpty()) {
            // mark that we displayed the controls
            getAppPrefs().putInt("ControlsExplained2", versionCode);

            // Show alert with key mappings
            final AlertDialog.Builder alert = DialogUtils.createAlertBuilder(this, getResourceString(this, "title_controls"), msg);

            alert.setPositiveButton(android.R.string.ok, new CloseDialogListener((byte) 3));
            final Dialog dialog = alert.create();

            dialog.show();
            // The listener is attached after show() and still fires when the dialog is dismissed
            // later.
            dialog.setOnDismissListener(new DismissListener(this, (byte) 2));
        } else {
            try {
                // Without a game view, one is built only if the container is not already in the
                // current content; otherwise the existing game view replaces the title screen.
                if (gameView == null) {
                    if ((FrameLayout) findViewById(getContainerId()) == null) {
                        setupGameView();
                    }
                } else {
                    // this one removes the title screen
                    setContentView(gameView);
                }
                loadKeyMappings();
            } catch (Throwable t) {
                logCriticalError(t);
            }
        }

    }

    /**
     * Resume a running game
     */
    @Override
    public void resumeGame() {
    }

    /**
     * Check if we have a running game
     */
    @Override
    public boolean isRunning() {
        return false;
    }

    /**
     * Check if the current game is paused (=stopped)
     */
    @Override
    public boolean isGamePaused() {
        return false;
    }

    /**
     * Pause a running game
     */
    @Override
    public void pauseGame() {
    }

    /**
     * Reload the key mappings when a sensor value changes
     *
     * @param sensorEvent the sensor event
     */
    @Override
    public final void onSensorChanged(SensorEvent sensorEvent) {
        loadKeyMappings();
    }

    /** determines if our view is supposed to be full screen */
    public boolean fullScreen;

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        // set full screen mode if requested
        fullScreen = getAppPrefs().preferences.getBoolean("FullScreenMode", false);
        if (fullScreen) {
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                    WindowManager.LayoutParams.FLAG_FULLSCREEN);
            requestWindowFeature(Window.FEATURE_NO_TITLE);
            requestWindowFeature(Window.FEATURE_OPTIONS_PANEL);
        } else {
            requestWindowFeature(Window.FEATURE_LEFT_ICON);
        }
        super.onCreate(savedInstanceState);

        try {
            // always start with the title screen
            showTitleScreen();
        } catch (Throwable t) {
            logCriticalError(t);
        }

        try {
            // The left icon feature is only requested without full screen, so the icon is set only
            // then; any failure here is ignored.
            if (!fullScreen && Arrays.asList(Window.FEATURE_LEFT_ICON).contains(Window.FEATURE_LEFT_ICON)) {
                setFeatureDrawableResource(Window.FEATURE_LEFT_ICON, getAppIconResId());
            }
        } catch (Exception e) {
        }

        getOnBackPressedDispatcher().addCallback(this, new BackPressCallback(this));
        // The volume keys adjust the music stream while this activity is in front.
        setVolumeControlStream(AudioManager.STREAM_MUSIC);

        ViewModelStore store = getViewModelStore();
        ViewModelProvider.Factory factory = getDefaultViewModelProviderFactory();
        // Created once and cached; the intent extras become its default arguments, or null without
        // an intent.
        ViewModelProvider provider = new ViewModelProvider(store, factory);

        Class cls = GameViewModel.class;
        String canonicalName = cls.getCanonicalName();
        if (canonicalName != null) {
            // This key has the format of AndroidX ViewModelProvider's default key, so the same
            // stored GameViewModel instance is returned.
            String key = "androidx.lifecycle.ViewModelProvider.DefaultKey:".concat(canonicalName);
            this.gameViewModel = (GameViewModel) provider.get(key, cls);

            this.gameViewModel.getStartEvents().observe(this, new LiveDataObserver(this, (byte) 3));
        } else {
            // Local and anonymous classes have no canonical name, so no key can be built.
            throw new IllegalArgumentException("Local and anonymous classes can not be ViewModels");
        }

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        boolean created = super.onCreateOptionsMenu(menu);

        // Item ids are Menu.FIRST (1) plus offsets: start 1, highscores 2, pause 3, resume 4,
        // settings 5, assign keys 6. onOptionsItemSelected and onPrepareOptionsMenu depend on
        // these ids; the order values sort the items.
        final int base = Menu.FIRST;

        MenuItem start = menu.add(Menu.NONE, base, base, ActivityExt.getResourceString(this, "menu_start"));

        start.setIcon(ActivityExt.getResourceId(this, "menu_play", "drawable"));
        MenuItem pause = menu.add(Menu.NONE, base + 2, base + 49, ActivityExt.getResourceString(this, "menu_pause"));

        pause.setIcon(ActivityExt.getResourceId(this, "menu_pause", "drawable"));
        MenuItem resume = menu.add(Menu.NONE, base + 3, base + 50, ActivityExt.getResourceString(this, "menu_resume"));
        resume.setIcon(ActivityExt.getResourceId(this, "menu_resume", "drawable"));

        MenuItem highscore = menu.add(Menu.NONE, base + 1, base + 51, ActivityExt.getResourceString(this, "menu_highscores"));

        highscore.setIcon(ActivityExt.getResourceId(this, "menu_highscores", "drawable"));
        // This title is passed as a string resource id, not as text.
        MenuItem assign = menu.add(Menu.NONE, base + 5, base + 52, ActivityExt.getResourceId(this, "menu_assignKeys", "string"));

        assign.setIcon(ActivityExt.getResourceId(this, "menu_keyboard", "drawable"));
        MenuItem settings = menu.add(Menu.NONE, base + 4, base + 54, ActivityExt.getResourceString(this, "menu_settings"));

        settings.setIcon(ActivityExt.getResourceId(this, "menu_settings", "drawable"));

        return created;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Every item, including unknown ones, is reported as handled.
        boolean processed = true;

        switch (item.getItemId()) {
            case 1:
                showControlsHelp();
                break;
            case 2:
                // Shows the "highscore" preference, 0 if none is stored.
                DialogUtils.showAlertOnUiThread(this, getResourceString(this, "title_highscore"), Integer.toString(getAppPrefs().getInt("highscore", 0)));
                break;
            case 3:
                pauseGame();
                break;
            case 4:
                resumeGame();
                break;
            case 5:
                showSettings();
                break;
            case 6:
                final Package pkg = ButtonAssignmentDialog.class.getPackage();

                loadSettings();

                // resultLauncher is set in onStart. The extra key matches what
                // ButtonAssignmentDialog reads, as both classes share one package.
                resultLauncher.launch(new Intent().setClass(GameActivity.this, ButtonAssignmentDialog.class).putExtra(pkg.getName() + ".buttons",
                        AndroidC64.BUTTON_NAMES), null);
                break;
            case 99:
                // yes leaves the activity from the title screen and from the game alike
                showExitDialog(this::exitActivity);
                break;
            default:
                super.onOptionsItemSelected(item);
        }

        return processed;
    }

    @Override
    public final void onPause() {
        // pause the game when leaving the activity
        if (!isGamePaused()) {
            pauseGame();
        }

        super.onPause();
    }

    @Override
    public final boolean onPrepareOptionsMenu(Menu menu) {
        final boolean isPrepared = super.onPrepareOptionsMenu(menu);

        isRunning();
        isGamePaused();

        // Start and settings are always shown, pause and resume hidden; key assignment only with a
        // hardware keyboard or a game controller.
        menu.findItem(1).setVisible(true);
        menu.findItem(5).setVisible(true);
        menu.findItem(3).setVisible(false);
        menu.findItem(4).setVisible(false);
        menu.findItem(6).setVisible(getResources().getConfiguration().keyboard != Configuration.KEYBOARD_NOKEYS || InputDeviceUtils.isGameControllerAttached());

        return isPrepared;
    }

    @Override
    public final void onResume() {
        resumeGame();
        super.onResume();
    }

    @Override
    public final void finish() {
        isRunning();
        // Leaves the activity only while the title screen has focus; from anywhere else it returns
        // to the title screen.
        if (titleView != null && (titleView.hasFocus() || titleView.hasWindowFocus())) {
            super.finish();
        } else {
            showTitleScreen();
        }
    }

    @Override
    public final void onAccuracyChanged(Sensor sensor, int i) {
    }

    @Override
    public final void onStart() {
        ActivityResultContracts.StartActivityForResult resultContract;
        ActivityCallback callback;

        resultContract = new ActivityResultContracts.StartActivityForResult();
        callback = new ActivityCallback(this, (byte) 0);
        // Both registrations happen before super.onStart, on every start; only the second launcher
        // is kept.
        registerForActivityResult(resultContract, callback);

        resultContract = new ActivityResultContracts.StartActivityForResult();
        callback = new ActivityCallback(this, (byte) 1);
        this.resultLauncher = registerForActivityResult(resultContract, callback);
        super.onStart();
    }

    /**
     * Defines the splash screen shown on startup of the game
     */
    public static class TitleView extends FrameLayout {

        /**
         * Splash screen: a centered title image over a bottom row of play, help and settings buttons.
         */
        public final GameActivity activity;

        public final ImageView imageView;

        /**
         * Create a new instance of our splash screen view
         * 
         * @param activity the activity showing this view
         * @param context the activity used as context of the view
         */
        public TitleView(GameActivity activity, final GameActivity context) {
            super(context);
            this.activity = activity;

            // Focusable in touch mode so requestFocus works on touch devices; onKeyUp and
            // GameActivity.finish both depend on this view holding focus.
            setFocusable(true);
            setFocusableInTouchMode(true);
            setClickable(true);
            requestFocus();

            final LinearLayout centerLayout = new LinearLayout(getContext());

            centerLayout.setBackgroundColor(activity.getBackgroundColor());
            centerLayout.setGravity(Gravity.CENTER);
            addView(centerLayout);
            imageView = new ImageView(getContext());
            centerLayout.addView(imageView);


            // add buttons
            final LinearLayout layout = new LinearLayout(context);

            layout.setBackgroundColor(Color.TRANSPARENT);
            layout.setGravity(Gravity.BOTTOM | Gravity.CENTER);
            final LinearLayout layoutInner = new LinearLayout(context);

            layoutInner.setBackgroundColor(Color.TRANSPARENT);
            layoutInner.setGravity(Gravity.BOTTOM | Gravity.CENTER);
            // The inner row wraps its width and fills the height, so the buttons sit at the bottom
            // center.
            layout.addView(layoutInner, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.FILL_PARENT));

            final ImageButtonExt playButton = new ImageButtonExt(activity);
            final int playIconRes = ActivityExt.getResourceId(activity, "icon_play", "drawable");

            playButton.image.setImageResource(playIconRes);
            final int playLabelRes = ActivityExt.getResourceId(activity, "label_play", "string");

            // A resource id of 0 means there is no such string; the button then shows only its icon.
            if (playLabelRes != 0) {
                playButton.label.setText(playLabelRes);
            }
            playButton.setOnClickListener(new MenuClickListener(activity, (byte) 0));
            // Tags 1 to 3 identify the play, help and settings buttons.
            playButton.setTag(1);

            layoutInner.addView(playButton);
            final ImageButtonExt helpButton = new ImageButtonExt(activity);
            final int helpIconRes = ActivityExt.getResourceId(activity, "icon_help", "drawable");

            helpButton.image.setImageResource(helpIconRes);
            final int helpLabelRes = ActivityExt.getResourceId(activity, "label_help", "string");

            if (helpLabelRes != 0) {
                helpButton.label.setText(helpLabelRes);
            }
            helpButton.setOnClickListener(new MenuClickListener(activity, (byte) 1));
            helpButton.setTag(2);
            layoutInner.addView(helpButton);

            final ImageButtonExt settingsButton = new ImageButtonExt(activity);
            final int settingsIconRes = ActivityExt.getResourceId(activity, "icon_settings", "drawable");

            settingsButton.image.setImageResource(settingsIconRes);
            final int settingsLabelRes = ActivityExt.getResourceId(activity, "label_settings", "string");

            if (settingsLabelRes != 0) {
                settingsButton.label.setText(settingsLabelRes);
            }
            settingsButton.setOnClickListener(new MenuClickListener(activity, (byte) 2));
            settingsButton.setTag(3);
            layoutInner.addView(settingsButton);
            addView(layout);
        }

        /**
         * Load the correct image on startup
         */
        @Override
        public final void onAttachedToWindow() {
            super.onAttachedToWindow();

            final int MAX_SIZE = 1024;

            final int drawableId = activity.getTitleImageId();

            // determine the image size without decoding the image
            BitmapFactory.Options options = new BitmapFactory.Options();

            // This first pass only fills outWidth and outHeight and allocates no pixels.
            options.inJustDecodeBounds = true;
            options.inSampleSize = 1;
            options.inScaled = false;

            options.inDensity = 1;

            BitmapFactory.decodeResource(activity.getResources(),
                    drawableId, options);
            final int width = options.outWidth,
                    height = options.outHeight;

            // choose a sample size fitting the image size
            int scale = Math.max(width / MAX_SIZE, height / MAX_SIZE);
            int sampleSize = 2;

            if (scale > 2) {
                sampleSize = 4;
            }

            // Decode bitmap with that sample size
            options.inJustDecodeBounds = false;
            options.inSampleSize = sampleSize;
            Bitmap bitmap;

            try {
                bitmap = BitmapFactory.decodeResource(activity.getResources(), drawableId, options);
            } catch (OutOfMemoryError ex) {
                // retry with half the resolution
                System.gc();
                // On OutOfMemoryError it retries once at double the sample size; a second failure
                // propagates.
                options.inSampleSize = sampleSize * 2;
                bitmap = BitmapFactory.decodeResource(activity.getResources(), drawableId, options);
            }

            imageView.setImageBitmap(bitmap);

            // use the activity's scale type only if the image covers the whole screen
            final Display display = activity.getWindow().getWindowManager().getDefaultDisplay();
            final int screenWidth = display.getWidth(),
                    screenHeight = display.getHeight();
            // The cast holds because setImageBitmap wraps the bitmap in a BitmapDrawable.
            final BitmapDrawable drawable = (BitmapDrawable) imageView.getDrawable();

            // Uses the activity's scale type only if the bitmap is at least screen size in both
            // directions, otherwise FIT_CENTER.
            imageView.setScaleType(drawable.getIntrinsicWidth() >= screenWidth && drawable.getIntrinsicHeight() >= screenHeight ? activity.scaleType : ImageView.ScaleType.FIT_CENTER);
        }

        /**
         * Make sure to release all memory we still hold
         */
        @Override
        public final void onDetachedFromWindow() {
            if (imageView != null && imageView.getDrawable() != null) {
                // Drops the bitmap reference so it can be collected; reattaching decodes it again in
                // onAttachedToWindow.
                imageView.setImageDrawable(null);
            }
            super.onDetachedFromWindow();
        }

        /**
         * Show the controls help when the start button is released
         *
         * @param keyCode the code of the released key
         * @param keyEvent Event details for the key release
         */
        @Override
        public final boolean onKeyUp(int keyCode, KeyEvent keyEvent) {
            boolean result = true;

            switch (keyCode) {
                // Releasing the Start button opens the controls help; all other keys get default
                // handling.
                case KeyEvent.KEYCODE_BUTTON_START:
                    // show the controls
                    activity.isRunning();
                    activity.showControlsHelp();
                    break;
                default:
                    result = super.onKeyUp(keyCode, keyEvent);
                    break;
            }

            return result;
        }
    }
}
