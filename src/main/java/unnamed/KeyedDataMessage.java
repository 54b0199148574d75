/*
 * Message holding a sequence number, a key-info submessage and a byte payload, with one default
 * instance registered at class load. parseFrom and newBuilder both start from that default.
 * dynamicMethod answers the base class's requests by ordinal: layout info for 2, a new instance
 * for 3, a builder for 4, and null otherwise.
 */
package unnamed;

import java.util.Objects;

public final class KeyedDataMessage extends BaseProtoMessage {
    private static final KeyedDataMessage DEFAULT_INSTANCE;
    private int bitField;
    /**
     * Starts as ByteData.EMPTY so getData never returns null; setData keeps that rule by rejecting
     * null.
     */
    private ByteData data = ByteData.EMPTY;
    private KeyInfoMessage keyInfo;
    private int sequence;

    static {
        KeyedDataMessage keyedDataMessage = new KeyedDataMessage();
        DEFAULT_INSTANCE = keyedDataMessage;
        BaseProtoMessage.registerDefaultInstance(KeyedDataMessage.class, keyedDataMessage);
    }

    public static KeyedDataMessage parseFrom(ByteData byteString, ExtensionTable extensionRegistryLite) {
        return (KeyedDataMessage) BaseProtoMessage.parseFrom(DEFAULT_INSTANCE, byteString, extensionRegistryLite);
    }

    public static KeyedDataMessageBuilder newBuilder() {
        return (KeyedDataMessageBuilder) DEFAULT_INSTANCE.createBuilder();
    }

    public final int getSequence() {
        return this.sequence;
    }

    public final KeyInfoMessage getKeyInfo() {
        KeyInfoMessage info = this.keyInfo;
        // An unset key info reads as the KeyInfoMessage default instance instead of null;
        // setKeyInfo records that it was set in the lowest bit of bitField.
        return info == null ? KeyInfoMessage.getDefaultInstance() : info;
    }

    public final ByteData getData() {
        return this.data;
    }

    public final void setKeyInfo(KeyInfoMessage info) {
        this.keyInfo = info;
        this.bitField |= 1;
    }

    public final void setSequence(int sequence) {
        this.sequence = sequence;
    }

    public final void setData(ByteData byteString) {
        Objects.requireNonNull(byteString);
        this.data = byteString;
    }

    @Override
    public final Object dynamicMethod(int method, BaseProtoMessage arg) {
        int index = MethodCodes.ordinalOf(method);
        if (index == 2) {
            Object[] fieldInfo = {"", "", "", ""};
            return new RawMessageInfo(DEFAULT_INSTANCE, "", fieldInfo);
        }
        if (index == 3) {
            return new KeyedDataMessage();
        }
        if (index == 4) {
            return new KeyedDataMessageBuilder(DEFAULT_INSTANCE);
        }
        return null;
    }
}
