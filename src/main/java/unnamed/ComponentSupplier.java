/*
 * Creates components on demand, picking what to build by the type number fixed at construction.
 * Each call to create builds a new object from the context given by the supplier, except where a
 * case returns a shared instance or a plain value. Several cases need the shared Defaults and
 * check them for null first. A few helpers hold the steps for cases that take more than one line.
 */
package unnamed;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.os.Looper;
import android.os.RemoteException;

import com.google.android.gms.ads.internal.client.zzez;

public final class ComponentSupplier implements ExtendedCallback {
    /**
     * Read only by create: 0 to 28 have their own case, and any other value builds the fallback
     * task.
     */
    public final byte componentType;
    public final ServiceSupplier contextSource;

    public ComponentSupplier(ServiceSupplier contextSource, byte componentType) {
        this.componentType = componentType;
        this.contextSource = contextSource;
    }

    /**
     * Asks the lite SDK provider for its version string. It returns null when there is no
     * provider, when the remote call fails, or when the provider gives no version.
     */
    public final String getLiteSdkVersion() {
        LiteSdkInfoProvider provider = (LiteSdkInfoProvider) DataSource.getInstance(this.contextSource.getContext()).provider;
        zzez version = null;
        if (provider != null) {
            try {
                version = provider.getLiteSdkVersion();
            } catch (RemoteException unused) {
                // the version stays unknown
            }
        }
        if (version != null) {
            return version.v;
        }
        return null;
    }

    /**
     * The connection starts in state 1, and the client gets it as both of its callback arguments.
     */
    public final ClientConnection createVersionInfo() {
        Context context = this.contextSource.getContext();
        ClientConnection connection = new ClientConnection();
        connection.state = 1;
        // The client is bound to the shared thread manager's looper, not to the calling thread.
        Looper looper = AppContext.instance.threadManager.getLooper();
        connection.client = new ServiceClient(context, looper, connection, connection, (byte) 2);
        return connection;
    }

    public final SignalTask createLoaderHelper() {
        // Used by case 22, which builds the SignalTask of variant 1.
        Context2 defaults = Defaults.shared;
        StreamUtil.requireNonNull(defaults);
        Context context = this.contextSource.getContext();
        return new SignalTask(defaults, context, (byte) 1);
    }

    /**
     * Each call builds a fresh object, except cases 2, 3, 8 and 13, which return the application
     * info, the version string, the DataSource instance and the package name.
     */
    @Override
    public final Object create() {
        switch (this.componentType) {
            case 0:
                return new DeviceInfoSource(this.contextSource.getContext());
            case 1:
                return new LocalStore(this.contextSource.getContext());
            case 2: {
                ApplicationInfo applicationInfo = this.contextSource.getContext().getApplicationInfo();
                StreamUtil.requireNonNull(applicationInfo);
                return applicationInfo;
            }
            case 3:
                return getLiteSdkVersion();
            case 4: {
                Context context = this.contextSource.getContext();
                // Returns null when the signal flag is off, so callers must allow a null
                // component.
                return ((Boolean) Settings.instance.flags.get(Keys.signalEnabled)).booleanValue() ? DisplayUtil.collect(context) : null;
            }
            case 5: {
                // The config comes from the request sender's cached provider, and the signal is
                // built with variant 2 and false.
                SignalConfig config = (SignalConfig) ((CachedProvider) RequestSender.getInstance(this.contextSource.getContext()).configProvider).create();
                return new PendingSignal(Logger.instance, config, (byte) 2, false);
            }
            case 6:
                return new LooperTask(this.contextSource.getContext(), AppContext.instance.threadManager.getLooper());
            case 7:
                return new ContextSettings(this.contextSource.getContext());
            case 8:
                return DataSource.getInstance(this.contextSource.getContext());
            case 9:
                return new PackageSignals(this.contextSource.getContext());
            case 10:
                return new DeviceSignals(this.contextSource.getContext());
            case 11:
                return new NetworkSignals(this.contextSource.getContext());
            case 12:
                return new LocaleSignals(this.contextSource.getContext());
            case 13: {
                String packageName = this.contextSource.getContext().getPackageName();
                StreamUtil.requireNonNull(packageName);
                return packageName;
            }
            case 14: {
                Context context = this.contextSource.getContext();
                Context2 defaults = Defaults.shared;
                StreamUtil.requireNonNull(defaults);
                // Variant 1 of AdLoader, built with the shared Defaults.
                return new AdLoader(context, defaults, (byte) 1);
            }
            case 15:
                return createVersionInfo();
            case 16:
                return new AudioSignals(this.contextSource.getContext());
            case 17: {
                Context context = this.contextSource.getContext();
                Context2 defaults = Defaults.shared;
                StreamUtil.requireNonNull(defaults);
                return new BatterySignals(context, defaults);
            }
            case 18:
                return new ScreenSignals(this.contextSource.getContext());
            case 19:
                return new SensorSignals(this.contextSource.getContext());
            case 20:
                // Built with variant 0 and the context only.
                return new StorageSignals(this.contextSource.getContext(), (byte) 0);
            case 21: {
                Context2 defaults = Defaults.shared;
                StreamUtil.requireNonNull(defaults);
                return new SignalTask(defaults, this.contextSource.getContext(), (byte) 0);
            }
            case 22:
                return createLoaderHelper();
            case 23: {
                Context2 defaults = Defaults.shared;
                StreamUtil.requireNonNull(defaults);
                return new SignalTask(defaults, this.contextSource.getContext(), (byte) 2);
            }
            case 24: {
                Context context = this.contextSource.getContext();
                Context2 defaults = Defaults.shared;
                StreamUtil.requireNonNull(defaults);
                // Cases 24 and 28 use the SignalTask constructor that takes the context before the
                // Defaults.
                return new SignalTask(context, defaults, (byte) 3);
            }
            case 25: {
                Context2 defaults = Defaults.shared;
                StreamUtil.requireNonNull(defaults);
                return new SignalTask(defaults, this.contextSource.getContext(), (byte) 4);
            }
            case 26: {
                Context2 defaults = Defaults.shared;
                StreamUtil.requireNonNull(defaults);
                return new NullExecutor(this.contextSource.getContext(), defaults);
            }
            case 27: {
                Context2 defaults = Defaults.shared;
                StreamUtil.requireNonNull(defaults);
                return new SignalTask(defaults, this.contextSource.getContext(), (byte) 5);
            }
            case 28: {
                Context context = this.contextSource.getContext();
                Context2 defaults = Defaults.shared;
                StreamUtil.requireNonNull(defaults);
                return new SignalTask(context, defaults, (byte) 6);
            }
            default:
                // Every type number outside 0 to 28 ends up here.
                return createFallback();
        }
    }

    /**
     * Builds SignalTask variant 7, shared by every unmatched type number.
     */
    public final SignalTask createFallback() {
        Context2 defaults = Defaults.shared;
        StreamUtil.requireNonNull(defaults);
        Context context = this.contextSource.getContext();
        return new SignalTask(defaults, context, (byte) 7);
    }
}
