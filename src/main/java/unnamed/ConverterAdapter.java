package unnamed;

public final class ConverterAdapter implements FutureConverter {
    public final byte kind;
    public final SessionProviders provider;

    @Override
    public final GameStateFuture convert(Object input) {
        // Kinds 0, 1 and any value other than 2 return the session's loadGameState(), while kind 2
        // loads the config. The cast of input still throws ClassCastException on a wrong type.
        switch (kind) {
            case 0:
                SessionProviders providers = provider;
                Boolean bool = (Boolean) input;
                return ((SessionContract) providers.sessionProvider.create()).loadGameState();
            case 1:
                SessionProviders providers2 = provider;
                Boolean bool2 = (Boolean) input;
                return ((SessionContract) providers2.sessionProvider.create()).loadGameState();
            case 2:
                final SessionProviders providers3 = provider;
                final ConfigFetchResult configResult = (ConfigFetchResult) input;
                return ((ConfigLoader) providers3.configProvider.create()).load();
            default:
                break;
        }
        SessionProviders providers4 = provider;
        Boolean bool3 = (Boolean) input;
        return ((SessionContract) providers4.sessionProvider.create()).loadGameState();
    }

    public ConverterAdapter(SessionProviders provider, byte type) {
        this.kind = type;
        this.provider = provider;
    }
}
