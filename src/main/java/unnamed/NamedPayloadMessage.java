/*
 * Message with a name string and a byte payload, registered as its class's default instance when
 * the class loads. dynamicMethod gives the base class the schema, a new instance or a builder
 * seeded with the default.
 */
package unnamed;

public final class NamedPayloadMessage extends BaseProtoMessage {
    private static final NamedPayloadMessage DEFAULT_INSTANCE;
    private int bitField0;
    /**
     * The name starts empty and the payload starts as ByteData.EMPTY, so unset fields are never
     * null.
     */
    private String name = "";
    private ByteData payload = ByteData.EMPTY;

    static {
        NamedPayloadMessage namedPayloadMessage = new NamedPayloadMessage();
        DEFAULT_INSTANCE = namedPayloadMessage;
        BaseProtoMessage.registerDefaultInstance(NamedPayloadMessage.class, namedPayloadMessage);
    }

    @Override
    public final Object dynamicMethod(int method, BaseProtoMessage other) {
        // Only indexes 2, 3 and 4 are handled; every other method code returns null.
        switch (MethodCodes.indexOf(method)) {
            case 2:
                return new RawMessageInfo(DEFAULT_INSTANCE, "", new Object[]{"", "", ""});
            case 3:
                return new NamedPayloadMessage();
            case 4:
                return new NamedPayloadMessageBuilder(DEFAULT_INSTANCE);
            default:
                return null;
        }
    }
}
