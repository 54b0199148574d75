/*
 * Holds a protobuf-lite style message with an optional config (presence bit 0x1 in bitField0), an
 * int limit and two enum-like cases stored as value minus 2. Reads map the stored cases back, with
 * 1 as the fallback for unknown values. dynamicMethod gives the runtime a builder, a fresh
 * instance or schema info, and DEFAULT_INSTANCE, registered at class load, backs newBuilder.
 */
package unnamed;

public final class SignalConfigMessage extends BaseProtoMessage
{
    private static final SignalConfigMessage DEFAULT_INSTANCE;
    private int bitField0;
    private SignalConfig config;
    private int limit;
    private int kindCase;
    private int sizeCase;


    public static SignalConfigBuilder newBuilder() {
        return (SignalConfigBuilder) DEFAULT_INSTANCE.createBuilder();
    }



    public final int getLimit() {
        return this.limit;
    }
    /**
     * Only the config tracks presence; setLimit changes no bit.
     */
    public final void setConfig(SignalConfig config) {
        this.config = config;
        this.bitField0 |= 0x1;
    }
    public final void setLimit(int limit) {
        this.limit = limit;
    }



    /**
     * setKindCase(4) stores 2, so this returns 4; a stored value outside 0 to 3, for example 7,
     * falls through to 1.
     */
    public final int getKindMode() {
        int kind = 0;
        switch (this.kindCase) {
            case 0:
                kind = 2;
                break;
            case 1:
                kind = 3;
                break;
            case 2:
                kind = 4;
                break;
            case 3:
                kind = 5;
                break;
        }
        if (kind == 0) {
            kind = 1;
        }
        return kind;
    }

    public final int getSizeMode() {
        int mode = Pending.toMode(this.sizeCase);

        // A zero mode from Pending.toMode is reported as 1, matching the fallback used for the
        // kind.
        if (mode == 0) {
            return 1;
        }
        return mode;
    }

    public final void setKindCase(int kind) {
        switch (kind) {
            case 1:
                // Kind 1 is rejected through ProtoErrors.invalidEnumValue before anything is
                // stored.
                ProtoErrors.invalidEnumValue();
                throw null;
            default:
                this.kindCase = kind - 2;
                return;
        }
    }

    public final void setSizeCase(int mode) {
        // Unlike setKindCase, no value is rejected here; setSizeCase(3) stores 1.
        this.sizeCase = mode - 2;
    }



    @Override
    public final Object dynamicMethod(int method, BaseProtoMessage arg) {
        switch (MethodCodes.index(method)) {
            default:
                return null;
            case 4:
                return new SignalConfigBuilder(DEFAULT_INSTANCE);
            case 3:
                return new SignalConfigMessage();
            case 2:
                return new RawMessageInfo(DEFAULT_INSTANCE, "", new Object[] { "", "", "", "", "" });
        }
    }

    public final SignalConfig getConfig() {
        // An unset config reads as the default instance, so callers never get null.
        return this.config == null ? SignalConfig.getDefaultInstance() : this.config;
    }

    static {
        SignalConfigMessage instance = new SignalConfigMessage();
        DEFAULT_INSTANCE = instance;
        registerDefaultInstance(SignalConfigMessage.class, instance);
    }
}
