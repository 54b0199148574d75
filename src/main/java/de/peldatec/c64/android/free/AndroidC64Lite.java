package de.peldatec.c64.android.free;

import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.ViewFlipper;

import androidx.appcompat.app.AlertDialog;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;

import de.peldatec.c64.android.AndroidC64;
import de.peldatec.c64.android.C64Application;
import de.peldatec.c64.android.R;

import java.util.Map;

import unnamed.AdsLog;
import unnamed.AppStartRunnable;
import unnamed.BillingChecker;
import unnamed.ConfirmListener;
import unnamed.CloseDialogListener;
import unnamed.DialogUtils;
import unnamed.ExitListener;
import unnamed.LiteDialogListener;
import unnamed.LiteState;
import unnamed.ProductInfoHolder;
import unnamed.UiRunnable;

/**
 * Lite version of the Android C64 emulator.
 * It shows ads but has no trial mode
 */
public class AndroidC64Lite extends AndroidC64 {

    /**
     * holds the ad view
     */
    public AdView adView;

    /**
     * task stored when the ad dialog gets shown
     */
    public AppStartRunnable upgradeListener;

    /**
     * Shows the dialog "About"
     */
    @Override
    public final void showAboutDialog() {
        // Reads the field once so the null check and the later calls use the same LiteState
        // instance. Any failure to read the package version leaves the version text empty.
        final LiteState liteState = this.liteState;
        String version = "";

        try {
            version = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
        } catch (final Exception e) {
            // ignore
        }

        // The lite text is shown only in the lite version, with its URL placeholder removed. The
        // #TRIALVERSION# placeholder is always replaced by an empty string, because this version
        // has no trial mode.
        final String adSupported =
                !isLiteVersion()
                        ? ""
                        : getString(R.string.msg_liteVersion).replaceFirst("#URL_FULL_VERSION#", "");
        // show the dialog
        final AlertDialog dialog = DialogUtils.createAlertBuilder(
                this,
                getString(R.string.title_about),
                getString(R.string.msg_about).replaceFirst("#VERSION#", version).replaceFirst("#TRIALVERSION#", "").replaceFirst("#LITEVERSION#", adSupported)
        ).create();

        dialog.setButton(DialogInterface.BUTTON_POSITIVE, getResources().getString(android.R.string.ok), new CloseDialogListener((byte) 1));
        // The upgrade button needs all four conditions. liteState is null outside the lite
        // version, and billingChecker is null when billing is unsupported or its constructor
        // threw.
        if (isLiteVersion() && null != liteState
                && ((AndroidC64Lite) liteState.context).checkCallingOrSelfPermission("com.android.vending.BILLING") == PackageManager.PERMISSION_GRANTED
                && null != liteState.billingChecker) {
            dialog.setButton(DialogInterface.BUTTON_NEUTRAL, getString(R.string.btn_upgrade), new ConfirmListener(liteState, (byte) 1));
        }
        dialog.show();
    }

    /**
     * Show exit dialog.
     * For the lite version we use an own exit dialog which shows ads.
     *
     * @param closeListener listener that will be run in case the user confirms the dialog
     */
    @Override
    public final void showExitDialog(final Runnable closeListener) {
        // use an own exit dialog for the lite version in case ads are shown
        if (isLiteVersion()) {
            final View exitDialog = View.inflate(this, R.layout.adview3, null);
            final TextView messageView = (TextView) exitDialog.findViewById(R.id.text);
            messageView.setSingleLine(false);

            final AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.DialogTheme);
            builder.setView(exitDialog);
            final AlertDialog dlg = builder.create();

            dlg.setButton(DialogInterface.BUTTON_POSITIVE, getResources().getString(android.R.string.ok), new ExitListener(closeListener, (byte) 1));
            dlg.setButton(DialogInterface.BUTTON_NEGATIVE, getResources().getString(android.R.string.cancel), new LiteDialogListener(this, (byte) 0));
            dlg.show();
            // On the first call the ad view is only created, so this dialog shows no ad yet. Later
            // calls reuse that single AdView instance.
            if (null == this.adView) {
                createAdView();
            } else {
                final ViewFlipper flipper = (ViewFlipper) exitDialog.findViewById(R.id.flipper);
                // A view can have only one parent, and addView throws if the ad view is still
                // attached to an earlier dialog's flipper. So it is detached first.
                if (null != this.adView.getParent()) {
                    ((ViewGroup) this.adView.getParent()).removeView(this.adView);
                }
                flipper.addView(this.adView);
            }
        } else {
            super.showExitDialog(closeListener);
        }
    }

    @Override
    public final void showStartupAd() {
        if (!isLiteVersion()) {
            super.showStartupAd();
        } else {
            // Stores the init task before the dialog is shown. That way upgradeListener is set by
            // the time either button can be pressed.
            this.upgradeListener = this.liteInitTask;

            showAdDialog(R.layout.adview);
        }
    }

    @Override
    public final void showResumeAd() {
        if (!isLiteVersion()) {
            super.showResumeAd();
        } else {
            // Same as the startup ad: remember the init task, then show the ad dialog.
            this.upgradeListener = this.liteInitTask;

            showAdDialog(R.layout.adview);
        }
    }

    /**
     * Is used to initialize the Lite version of the C64
     */
    public final AppStartRunnable liteInitTask = new AppStartRunnable(this, (byte) 1);

    /**
     * Create the ad view and request an ad for it
     */
    public final void createAdView() {
        this.adView = new AdView(this);
        this.adView.setAdSize(AdSize.BANNER);
        // An ad unit ID is assigned only when none is set yet. Otherwise an error is logged and no
        // ad request is made.
        if (null == this.adView.getAdUnitId()) {
            this.adView.setAdUnitId("ca-app-pub-XXXXXXXXXXXXXXXX/XXXXXXXXXX");
            final AdRequest.Builder builder = new AdRequest.Builder();
            final AdRequest adRequest = builder.build();
            UiRunnable loadAd = new UiRunnable(
                    this,
                    adRequest,
                    (byte) 3
            );
            // The request is handed to the UI thread so this method can be called from any thread.
            runOnUiThread(loadAd);
        } else {
            AdsLog.error("The ad unit ID can only be set once on AdView.");
        }
    }

    /**
     * Show an ad dialog with the given layout
     *
     * @param resourceId layout of the dialog
     */
    public final void showAdDialog(final int resourceId) {
        // Notifications are dismissed before the ad dialog is built.
        dismissNotifications();
        final View adView = View.inflate(this, resourceId, null);
        final TextView messageView = (TextView) adView.findViewById(R.id.text);
        messageView.setSingleLine(false);

        final AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.DialogTheme);
        builder.setView(adView);
        final AlertDialog dlg = builder.create();

        // The positive button carries the "cancel" label.
        dlg.setButton(DialogInterface.BUTTON_POSITIVE, getResources().getString(android.R.string.cancel), new LiteDialogListener(this, (byte) 2));
        dlg.setButton(DialogInterface.BUTTON_NEUTRAL, getResources().getString(R.string.btn_upgrade), new LiteDialogListener(this, (byte) 3));
        dlg.show();
    }

    /**
     * Are no flags to be looked for
     */
    public static final int NO_FLAGS = 0;
    /**
     * holds the state for the Lite version
     */
    public LiteState liteState;

    @Override
    public final void onCreate(final Bundle savedInstanceState) {
        // The base setup runs first. The start-up thread below is started before liteState is
        // assigned, so it may run while liteState is still null.
        super.onCreate(savedInstanceState);

        // initialize the Lite version of the C64
        if (isLiteVersion()) {
            // run the start-up task in a separate thread
            (new Thread(new AppStartRunnable(this, (byte) 0))).start();

            // initialize the billing checker needed to update the app to the full version
            this.liteState = new LiteState(this);
            // start billing only if the application supports it
            if (((C64Application) ((AndroidC64Lite) this.liteState.activity).getApplication()).billingSupported) {
                // release some memory before starting the billing checker
                System.gc();

                // start billing checker
                try {
                    // This runs only if the application reports billing support, and after a GC
                    // request. If the constructor throws, billingChecker stays null, and the About
                    // dialog then hides the upgrade button.
                    this.liteState.billingChecker = new BillingChecker(
                            this,
                            this.liteState
                    );
                } catch (final Exception e) {
                    // billing is not available
                    this.liteState.billingChecker = null;
                }
            }
        }
    }


    @Override
    public final boolean onCreateOptionsMenu(final Menu menu) {
        final boolean result = super.onCreateOptionsMenu(menu);

        // Item 101 exists only in the lite version, which is also the only case where onCreate
        // assigns liteState.
        if (isLiteVersion()) {
            // add item to get infos about the full version
            final MenuItem upgrade = menu.add(
                    NO_FLAGS,
                    101,
                    4,
                    R.string.menu_upgrade
            );
            upgrade.setIcon(R.drawable.menu_shop);
            // we don't want to generate an exception in this menu
            try {
                // If setShowAsAction throws, the item is still in the menu; it just keeps its
                // default placement.
                upgrade.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
            } catch (final Exception e) {
                // ignore upgrade to full version
            }
        }

        return result;
    }


    @Override
    public final boolean onOptionsItemSelected(final MenuItem item) {
        switch (item.getItemId()) {
            case 101:
                // get infos about the full version
                final ProductInfoHolder productInfo =
                        (ProductInfoHolder) ((Map) this.liteState.productInfos).get("com.example.c64.android.fullversionupgrade");
                // If the product is missing from productInfos or has no price info yet, "?" is
                // shown as the price.
                final String price =
                        null == productInfo || productInfo.getPriceInfo() == null
                                ? "?"
                                : productInfo.getPriceInfo().price;
                final String message = getResources().getString(R.string.msg_upgradeExplanation, price);
                // show the full version upgrade dialog
                final AlertDialog dlg = DialogUtils.createAlertBuilder(
                        this,
                        getResources().getString(R.string.menu_upgrade),
                        message
                ).create();

                dlg.setButton(DialogInterface.BUTTON_POSITIVE, getResources().getString(android.R.string.ok), new LiteDialogListener(this, (byte) 1));
                dlg.setButton(DialogInterface.BUTTON_NEGATIVE, getResources().getString(android.R.string.cancel), new CloseDialogListener((byte) 2));
                dlg.show();
                break;
            default:
                // all standard menu cases
                super.onOptionsItemSelected(item);
        }

        // Always reports the item as handled, including for items passed on to the superclass.
        return true;
    }
}
