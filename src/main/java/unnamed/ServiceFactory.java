/*
 * Provider-style factory whose type byte picks what get builds from its four providers. Type 0
 * builds a ScheduledReporter from a scheduled executor, a time source, an event channel and a
 * wallet store. Any other type builds an ExecutorTask wrapping a ContextTask. Each call asks the
 * providers again, so whether results are shared depends on those providers.
 */
package unnamed;

import android.content.Context;

import java.util.concurrent.Executor;
import java.util.concurrent.ScheduledExecutorService;

public final class ServiceFactory implements ExtendedCallback {
    public final byte type;
    public final Provider serviceProvider;
    public final Provider executorProvider;
    public final Provider contextProvider;
    public final Provider walletProvider;

    public ServiceFactory(Provider serviceProvider, Provider executorProvider, Provider contextProvider, Provider walletProvider, byte type) {
        this.type = type;
        this.serviceProvider = serviceProvider;
        this.executorProvider = executorProvider;
        this.contextProvider = contextProvider;
        this.walletProvider = walletProvider;
    }

    public final ScheduledReporter buildService() {
        ScheduledExecutorService service = (ScheduledExecutorService) this.serviceProvider.get();
        TimeSource clock = (TimeSource) this.executorProvider.get();
        EventChannel channel = (EventChannel) this.contextProvider.get();
        WalletStore wallet = (WalletStore) this.walletProvider.get();
        return new ScheduledReporter(service, clock, channel, wallet);
    }

    @Override
    public final Object get() {
        switch (this.type) {
            case 0:
                return buildService();
            default:
                // For non-zero types the same four providers are read as task config, executor,
                // context and logger, so these casts hold only if the providers were wired for
                // that type.
                TaskConfig config = (TaskConfig) this.serviceProvider.get();
                Executor executor = (Executor) this.executorProvider.get();
                Context context = (Context) this.contextProvider.get();
                Logger logger = (Logger) this.walletProvider.get();
                return new ExecutorTask(executor, new ContextTask(context, config), logger);
        }
    }
}
