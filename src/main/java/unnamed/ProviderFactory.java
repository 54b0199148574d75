/*
 * Builds one of several objects chosen by kind, calling d() on the three k24 providers and casting
 * each result to the type that branch expects. Every branch reads all three providers, and the
 * casts require the providers to be wired for the chosen kind. Kinds 0 to 8 have their own
 * branches and any other value builds a Session2. Kinds 2 and 3 also read the shared
 * Defaults.context, so it must be set before create() runs.
 */
package unnamed;

import java.io.File;
import java.util.List;
import java.util.concurrent.ScheduledExecutorService;

public final class ProviderFactory implements
        ExtendedCallback
{

    /**
     * Fixed at construction, so each instance always builds the same kind of product.
     */
    public final byte kind;

    public final k24 provider1;

    public final k24 provider2;

    public final k24 provider3;

    public ProviderFactory(final k24 provider1,
                           final k24 provider2,
                           final k24 provider3,
                           final byte kind) {
        this.kind = kind;
        this.provider1 = provider1;
        this.provider2 = provider2;
        this.provider3 = provider3;
    }

    @Override
    public Object create() {
        switch ( kind ) {
            case 0:
                return createSchedulingBundle();

            case 1:
                final Repository repository =
                    (Repository) provider1.d();
                final Parser parser =
                    (Parser) provider2.d();
                final Config config =
                    (Config) provider3.d();

                return new DataSource(repository, parser, config, (byte) 19);

            case 2:
                return createSessionManager();

            case 3:
                final Context2 context =
                    Defaults.context;
                // The context is passed to StreamUtil.checkNotNull before the NullExecutor is
                // built from it.
                StreamUtil.checkNotNull(context);
                final NullExecutor nullExecutor =
                    new NullExecutor(context, (byte) 2);
                final Batcher batcher =
                    (Batcher) provider1.d();
                final List<String> list =
                    (List<String>) provider2.d();
                final ScheduledExecutorService scheduledExecutor =
                    (ScheduledExecutorService) provider3.d();
                BatchingExecutor batchingExecutor;
                // The batcher from provider1 goes into the BatchingExecutor only when the
                // provider2 list contains "24"; otherwise the NullExecutor is used. provider1 is
                // read in both cases, and both branches use the same scheduleDelay flag.
                if ( list.contains("24")) {
                    final long delay =
                        ((Integer) Settings.instance.flags.get(Keys.scheduleDelay)).intValue();
                    batchingExecutor = new BatchingExecutor(batcher, delay, scheduledExecutor);
                } else {
                    final long delay =
                        ((Integer) Settings.instance.flags.get(Keys.scheduleDelay)).intValue();
                    batchingExecutor = new BatchingExecutor(nullExecutor, delay, scheduledExecutor);
                }
                return batchingExecutor;

            case 4:
                final Reader reader =
                    (Reader) provider1.d();
                final Writer writer =
                    (Writer) provider2.d();
                final Codec codec =
                    (Codec) provider3.d();

                return new Pipeline(reader, writer, codec);

            case 5:
                final File dir =
                    (File) provider1.d();
                final Resolver resolver =
                    (Resolver) provider2.d();
                final ErrorReporter errorReporter =
                    (ErrorReporter) provider3.d();

                return new StorageBundle(dir, resolver, errorReporter);

            case 6:
                final File f = (File) provider1.d();
                final Environment env =
                    (Environment) provider2.d();
                final ErrorReporter reporter =
                    (ErrorReporter) provider3.d();
                // Case 6 hands FileExecutor a Mapper over the Registry singleton and a Throttle in
                // mode 2, while cases 7 and 8 pass a ByteSource2 over an empty array with
                // Throttles in modes 0 and 1.
                final Registry registry = Registry.getInstance();
                final Throttle t = new Throttle(reporter, (byte) 2);
                final Mapper m = new Mapper(registry, (byte) 10);

                return new FileExecutor(f, env.executor, m, t);

            case 7:
                final File f2 =
                    (File) provider1.d();
                final Environment env2 =
                    (Environment) provider2.d();
                final ErrorReporter r2 =
                    (ErrorReporter) provider3.d();
                final byte[] bytes = new byte[0];
                final Throttle t2 =
                    new Throttle(r2, (byte) 0);
                final ByteSource2 b = new ByteSource2(bytes, (byte) 5);

                return new FileExecutor(f2, env2.executor, b, t2);

            case 8:
                final File f3 =
                    (File) provider1.d();
                final Environment env3 =
                    (Environment) provider2.d();
                final ErrorReporter r3 =
                    (ErrorReporter) provider3.d();
                final byte[] arr = new byte[0];
                final Throttle t3 = new Throttle(r3, (byte) 1);
                final ByteSource2 b2 = new ByteSource2(arr, (byte) 5);

                return new FileExecutor(f3, env3.executor, b2, t3);

            // Any kind outside 0 to 8, including negative bytes, ends up here.
            default:
            {
                Factory factory =
                    (Factory) provider1.d();
                Binder2 binder =
                    (Binder2) provider2.d();
                String name =
                    (String) provider3.d();

                return new Session2(factory, binder, name);
            }
        }
    }

    /**
     * Helper for kind 0; the providers are read in order as executor, logger and config.
     */
    public final SchedulingBundle createSchedulingBundle() {
        return new SchedulingBundle((ScheduledExecutorService) provider1.d(),
                (Logger) provider2.d(),
                (Config) provider3.d());
    }

    /**
     * Helper for kind 2; SessionManager gets the context, then the three provider values in order,
     * then byte 2.
     */
    public final SessionManager createSessionManager() {
        final Context2 context =
            Defaults.context;
        StreamUtil.checkNotNull(context);
        return new SessionManager(context,
                (SignalSource) provider1.d(),
                (AdRequestHandler) provider2.d(),
                (Clock) provider3.d(),
                (byte) 2);
    }

}
