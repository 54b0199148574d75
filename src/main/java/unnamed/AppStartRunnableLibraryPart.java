/*
 * Kind 0 installs a copy of the current request configuration and then starts the settings manager
 * once, queuing the activity's listener while a start is running or calling the activity back at
 * once when one has finished; any other kind runs the activity's deferred work. stateLock guards
 * the start flags and listener queue, settingLock the configuration, service and preloaders.
 */
package unnamed;

import android.os.RemoteException;

import de.peldatec.c64.android.free.AndroidC64Lite;

import java.util.ArrayList;

/**
 * The ads SDK start that was inlined into kind 0 of AppStartRunnable (MobileAds.initialize with
 * its internals), kept out of the build; the app kinds stand in AppStartRunnable.java.
 */
public final class AppStartRunnableLibraryPart implements Runnable {
    public final byte kind;
    public final AndroidC64Lite target;

    public AppStartRunnableLibraryPart(AndroidC64Lite activity, byte kind) {
        this.kind = kind;
        this.target = activity;
    }

    @Override
    public final void run() {
        AndroidC64Lite activity = this.target;
        switch (this.kind) {
            case 0:
                RequestConfig currentConfig = AdsSettingManager.getInstance().requestConfig;
                ArrayList entries = new ArrayList();
                ArrayList currentEntries = currentConfig.entries;
                entries.clear();
                entries.addAll(currentEntries);
                // The new config gets its own list holding the old entries, so later changes to
                // either list do not reach the other.
                RequestConfig newConfig = new RequestConfig(entries);
                AdsSettingManager configManager = AdsSettingManager.getInstance();
                synchronized (configManager.settingLock) {
                    configManager.requestConfig = newConfig;
                    if (configManager.settingService == null) {
                    }
                }
                InitListener initListener = new InitListener(activity);
                AdsSettingManager manager = AdsSettingManager.getInstance();
                synchronized (manager.stateLock) {
                    // While another start runs, the listener is only queued and this run returns
                    // without connecting again.
                    if (manager.initializing) {
                        manager.pendingListeners.add(initListener);
                        return;
                    }
                    // After a finished start, the activity hears of it directly through
                    // onAdsInitialized.
                    if (manager.initialized) {
                        manager.getStatus();
                        activity.onAdsInitialized();
                        return;
                    }
                    // The flag is set before stateLock is released, so a concurrent run takes the
                    // queuing branch and only one run connects.
                    manager.initializing = true;
                    manager.pendingListeners.add(initListener);
                }
                synchronized (manager.settingLock) {
                    try {
                        manager.connect(activity);
                        SettingService settingService = manager.settingService;
                        if (settingService != null) {
                            settingService.registerCallback(new InitCallback(manager, (byte) 1));
                            manager.settingService.setParams(new DefaultParams());
                        }
                    } catch (RemoteException e) {
                        AdLogger.logError("MobileAdsSettingManager initialization failed", e);
                    }
                    Keys.init(activity);
                    // Leaving the calling thread also needs the stored BACKGROUND_INIT flag;
                    // backgroundInit is tried before executorInit, and otherwise initializeNow
                    // runs while settingLock is still held.
                    if (((Boolean) StartupFlags.backgroundInit.getValue()).booleanValue() && ((Boolean) Settings.INSTANCE.flagStore.read(Keys.BACKGROUND_INIT)).booleanValue()) {
                        AdLogger.logDebug("Initializing on bg thread");
                        AdExecutors.background.execute(new InitTask(manager, (byte) 1));
                    } else if (((Boolean) StartupFlags.executorInit.getValue()).booleanValue() && ((Boolean) Settings.INSTANCE.flagStore.read(Keys.BACKGROUND_INIT)).booleanValue()) {
                        AdExecutors.worker.execute(new InitTask(manager, (byte) 0));
                    } else {
                        AdLogger.logDebug("Initializing on calling thread");
                        manager.initializeNow();
                    }
                    manager.interstitialPreloader = new FormatPreloader(activity, AdKind.INTERSTITIAL);
                    manager.rewardedPreloader = new FormatPreloader(activity, AdKind.REWARDED);
                    manager.appOpenPreloader = new FormatPreloader(activity, AdKind.APP_OPEN_AD);
                }
                return;
            default:
                activity.runDeferred();
                return;
        }
    }
}
