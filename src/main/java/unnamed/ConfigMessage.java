/*
 * Holds a protobuf-lite style message with an optional header, a byte payload and an int of flags,
 * and builds on BaseProtoMessage for parsing and builders. The static block creates one default
 * instance and registers it, and parseFrom, newBuilder and dynamicMethod all start from that
 * instance. The presenceBits field records whether a header was set.
 */
package unnamed;

import java.util.Objects;

public final class ConfigMessage extends BaseProtoMessage {
    public static final int DEFAULT_TAG = 0;
    private static final ConfigMessage DEFAULT_INSTANCE;
    private ConfigHeader header;
    /**
     * The payload starts as ByteData.EMPTY, so getPayload never returns null on a new message.
     */
    private ByteData payload = ByteData.EMPTY;
    private int flags;
    private int presenceBits;

    public final ByteData getPayload() {
        return this.payload;
    }

    public final ConfigHeader getHeader() {
        ConfigHeader header = this.header;
        // When no header was set, callers get the shared default header, not null.
        return header == null ? ConfigHeader.getDefaultInstance() : header;
    }

    public final void setPayload(ByteData payload) {
        // A null payload is rejected with a NullPointerException, which keeps the non-null rule of
        // getPayload.
        Objects.requireNonNull(payload);
        this.payload = payload;
    }

    public final void setHeader(ConfigHeader header) {
        this.header = header;
        // Bit 1 marks the header as present. It is set even when the header passed in is null.
        this.presenceBits |= 1;
    }

    public static ConfigMessage parseFrom(ByteData data, ExtensionLookup registry) {
        return (ConfigMessage) BaseProtoMessage.parseMessage(DEFAULT_INSTANCE, data, registry);
    }

    public static ConfigMessageBuilder newBuilder() {
        return (ConfigMessageBuilder) DEFAULT_INSTANCE.createBuilder();
    }

    static {
        ConfigMessage configMessage = new ConfigMessage();
        // DEFAULT_INSTANCE is assigned before registration, so it is never null when parseFrom or
        // newBuilder runs.
        DEFAULT_INSTANCE = configMessage;
        BaseProtoMessage.registerDefaultInstance(ConfigMessage.class, configMessage);
    }

    @Override
    public final Object dynamicMethod(int type, BaseProtoMessage message) {
        // The ordinal picks the request: 2 returns the field layout, 3 a fresh empty message, 4 a
        // builder from the default, and every other ordinal returns null.
        switch (EnumOrdinals.ordinalOf(type)) {
            case 2:
                return new RawMessageInfo(DEFAULT_INSTANCE,
                        "",
                        new Object[] {
                                "",
                                "",
                                "",
                                ""
                        });
            case 3:
                return new ConfigMessage();
            case 4:
                return new ConfigMessageBuilder(DEFAULT_INSTANCE);
            default:
                return null;
        }
    }

    public final int getFlags() {
        return this.flags;
    }
}
