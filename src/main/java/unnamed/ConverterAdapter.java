/*
 * Turns a future's input into a loading future chosen by kind. Kind 2 casts the input to
 * ConfigFetchResult and starts a config load. Every other kind casts it to Boolean and loads game
 * state from the object that the session provider's create returns.
 */
package unnamed;

public final class ConverterAdapter implements FutureConverter {
    public final byte kind;
    public final SessionProviders provider;

    @Override
    public final GameStateFuture convert(Object input) {
        // The casts act as type checks: a non-null input of the wrong type throws
        // ClassCastException even though its value is never read.
        switch (kind) {
            case 0:
                Boolean bool = (Boolean) input;
                return ((SessionContract) provider.sessionProvider.create()).loadGameState();
            case 1:
                Boolean bool2 = (Boolean) input;
                return ((SessionContract) provider.sessionProvider.create()).loadGameState();
            case 2:
                final ConfigFetchResult configResult = (ConfigFetchResult) input;
                return ((ConfigLoader) provider.configProvider.create()).load();
            default:
                break;
        }
        Boolean bool3 = (Boolean) input;
        return ((SessionContract) provider.sessionProvider.create()).loadGameState();
    }

    public ConverterAdapter(SessionProviders provider, byte kind) {
        this.kind = kind;
        this.provider = provider;
    }
}
