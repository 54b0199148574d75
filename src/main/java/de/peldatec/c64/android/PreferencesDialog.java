package de.peldatec.c64.android;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorManager;

import androidx.preference.Preference;
import androidx.preference.PreferenceGroup;
import androidx.preference.PreferenceManager;

import de.peldatec.common.android.PreferenceActivityExt;

/**
 * Dialog for configuring our C64 emulation
 */
public class PreferencesDialog extends PreferenceActivityExt {

    /**
     * Before finishing the dialog we tell the caller that the user has
     * changed the settings.
     */
    @Override
    public final void finish() {
        // The caller always gets RESULT_OK, whether or not a setting changed.
        this.setResult(Activity.RESULT_OK, new Intent());
        super.finish();
    }

    /**
     * Prepare the preferences dialog.
     * We disable orientation sensing when the hardware does not support it
     * and remove some options in the lite version.
     */
    @Override
    public final void onPostInit() {
        this.preferenceFragment.setup();
        // check if this is the lite or full version
        final Package pkg = this.getClass().getPackage();
        // A missing extra counts as lite, so a caller must pass false to keep the full set of
        // options.
        final boolean isLiteVersion = this.getIntent().getBooleanExtra(pkg.getName() + ".isLiteVersion", true);

        // disable orientation sensing if the hardware does not support it
        final SensorManager sensorManager = (SensorManager) this.getSystemService(Context.SENSOR_SERVICE);

        // A missing sensor manager is treated the same as a missing orientation sensor.
        if (sensorManager == null || sensorManager.getDefaultSensor(Sensor.TYPE_ORIENTATION) == null) {
            // A missing holder, screen or preference key turns this lookup into a no-op; the
            // lookups below behave the same way.
            final PreferenceManager holder = this.preferenceFragment.getPreferenceManager();
            PreferenceGroup screen;
            final Preference sensorPref = holder != null && (screen = holder.getPreferenceScreen()) != null ? screen.findPreference("OrientationSensorActive") : null;

            if (sensorPref != null) {
                sensorPref.setEnabled(false);
                sensorPref.setVisible(false);
            }
        }
        if (isLiteVersion) {
            // remove antialiasing in the lite version
            final PreferenceManager holder = this.preferenceFragment.getPreferenceManager();
            PreferenceGroup screen;
            final Preference antialiasPref = holder != null && (screen = holder.getPreferenceScreen()) != null ? screen.findPreference("Antialiasing") : null;

            if (antialiasPref != null) {
                antialiasPref.setVisible(false);
            }

            // remove orientation sensing in the lite version
            final PreferenceManager orientationHolder = this.preferenceFragment.getPreferenceManager();
            PreferenceGroup orientationScreen;
            final Preference orientationPref = orientationHolder != null && (orientationScreen = orientationHolder.getPreferenceScreen()) != null ? orientationScreen.findPreference("OrientationSensorActive") : null;

            if (orientationPref != null) {
                orientationPref.setVisible(false);
            }
        }
    }
}
