/*
 * Checks once, when the process starts, whether the package com.android.vending is installed, and
 * keeps the answer in billingSupported.
 */
package de.peldatec.c64.android;

import android.app.Application;
import android.content.pm.PackageManager;

/**
 * The application of the C64 emulator.
 */
public class C64Application extends Application {

    /**
     * true if in-app billing can be offered, i.e. the Play Store is installed
     */
    public boolean billingSupported;

    @Override
    public void onCreate() {
        super.onCreate();

        try {
            // getPackageInfo throws NameNotFoundException for a package that is not installed; the
            // flags 0 ask for no extra information.
            getPackageManager().getPackageInfo("com.android.vending", 0);
            this.billingSupported = true;
        } catch (final PackageManager.NameNotFoundException e) {
            this.billingSupported = false;
        }
    }
}
