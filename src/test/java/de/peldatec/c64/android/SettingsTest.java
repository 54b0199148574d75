/*
 * Checks that a setting changed on the preferences screen reaches the running machine, view or
 * window. setUp starts the activity, presses Play and passes the controls step. changeSettings
 * then plays the round trip by hand: the menu item, the started intent, a separately built
 * PreferencesDialog, and its result fed back through receiveResult before the main activity
 * resumes. Each test asserts on state read afterwards.
 */
package de.peldatec.c64.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.WindowManager;

import androidx.preference.CheckBoxPreference;
import androidx.preference.ListPreference;
import androidx.preference.PreferenceFragmentCompat;

import de.peldatec.c64.android.free.AndroidC64Lite;

import java.util.function.Consumer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

/**
 * From the running C64, menu Settings opens the settings screen; a setting changed there takes
 * effect when the screen returns.
 */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {
    private ActivityController<AndroidC64Lite> controller;
    private AndroidC64Lite activity;

    @Before
    public void setUp() {
        controller = Robolectric.buildActivity(AndroidC64Lite.class).setup();
        activity = controller.get();
        activity.titleView.findViewWithTag(1).performClick();
        StartPathTest.confirmControls();
    }

    @After
    public void tearDown() {
        controller.pause().stop().destroy();
    }

    /**
     * Open Settings from the menu, change the screen, leave it and hand its result back.
     */
    private PreferencesDialog changeSettings(Consumer<PreferenceFragmentCompat> change) {
        // Item 5 opens Settings; clickMenuItem returns false if nothing handled it, which fails
        // the test here.
        assertTrue(shadowOf(activity).clickMenuItem(5));
        final ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
        // The main activity is paused before the dialog starts and resumed only after the result
        // is delivered, in the same order as a real switch between screens.
        controller.pause();
        final ActivityController<PreferencesDialog> dialog = Robolectric.buildActivity(PreferencesDialog.class, started.intent).setup();
        change.accept(dialog.get().preferenceFragment);
        dialog.get().finish();
        // The result code and intent are read from the dialog's shadow after finish and delivered
        // with the intent that started it.
        shadowOf(activity).receiveResult(started.intent, shadowOf(dialog.get()).getResultCode(), shadowOf(dialog.get()).getResultIntent());
        dialog.pause().stop().destroy();
        controller.resume();
        // The destroyed dialog is still returned so that a test can inspect its preference
        // fragment.
        return dialog.get();
    }

    private static void click(PreferenceFragmentCompat screen, String key) {
        ((CheckBoxPreference) screen.findPreference(key)).performClick();
    }

    /**
     * Calls the change listener first and stores the value only if the listener accepts it, so a
     * rejected choice leaves the list unchanged.
     */
    private static void choose(PreferenceFragmentCompat screen, String key, String value) {
        final ListPreference preference = screen.findPreference(key);
        if (preference.callChangeListener(value)) {
            preference.setValue(value);
        }
    }

    @Test
    public void fullScreenModeHidesTheActionBar() {
        changeSettings(screen -> click(screen, "FullScreenMode"));
        assertFalse(activity.getSupportActionBar().isShowing());
        assertTrue((activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) != 0);
    }

    @Test
    public void frameSkipFixesTheMachinesFrameSkip() {
        // List values are strings; choosing "3" turns adaptive throttling off and fixes frameSkip
        // at 3.
        changeSettings(screen -> choose(screen, "FrameSkip", "3"));
        assertFalse(activity.c64.adaptiveThrottle);
        assertEquals(3, activity.c64.vic.frameSkip);
    }

    @Test
    public void antialiasingAndTiltingAreLeftOutOfTheLiteScreen() {
        // An empty change only opens and closes the screen so its fragment can be inspected.
        final PreferencesDialog lite = changeSettings(screen -> { });
        assertFalse(lite.preferenceFragment.findPreference("Antialiasing").isVisible());
        assertFalse(lite.preferenceFragment.findPreference("OrientationSensorActive").isVisible());
    }

    @Test
    public void driveModeSetsTheDrivesEmulationLevel() {
        changeSettings(screen -> choose(screen, "DriveMode", "100"));
        assertEquals(100, activity.c64.drives[0].emulationLevel);
        assertEquals(100, activity.c64.drives[1].emulationLevel);
    }

    @Test
    public void soundActiveOpensAnOutput() {
        changeSettings(screen -> click(screen, "SoundActive"));
        assertEquals(1, activity.c64.sidChip.outputs.size());
    }

    @Test
    public void buttonsTypeSetsTheOnScreenButtons() {
        changeSettings(screen -> choose(screen, "ButtonsType", "3"));
        assertEquals(3, activity.c64View.controls.controllerType);
    }

    @Test
    public void storedSettingsApplyWhenTheC64Starts() {
        // Destroys the first activity, writes SoundActive straight into the stored preferences and
        // runs setUp again, so the new activity has to read the value while starting. Because
        // setUp reassigns the field, tearDown then destroys the second controller.
        controller.pause().stop().destroy();
        activity.getAppPrefs().preferences.edit().putBoolean("SoundActive", true).commit();
        setUp();
        assertEquals(1, activity.c64.sidChip.outputs.size());
    }
}
