/*
 * Message holding a version number and an optional SettingsValue, with one shared default instance
 * registered when the class loads. dynamicMethod answers the base class's requests for schema
 * info, new instances and builders. parseFrom and newBuilder both start from the default instance.
 */
package unnamed;

public final class SettingsMessage extends BaseProtoMessage {

    public static final int DEFAULT_TAG = 0;
    private static final SettingsMessage DEFAULT_INSTANCE;
    private int bitField;
    private int version;
    private SettingsValue settings;

    @Override
    public final Object dynamicMethod(int method, BaseProtoMessage baseProtoMessage) {
        // Ordinals not listed here fall through to null.
        switch (MethodCodes.toOrdinal(method)) {
            case 2:
                return new MessageSchemaInfo(DEFAULT_INSTANCE, "", new Object[]{"", "", ""});
            case 3:
                return new SettingsMessage();
            case 4:
                return new SettingsBuilder(DEFAULT_INSTANCE);
            default:
                return null;
        }
    }

    public final int getVersion() {
        return version;
    }

    public final SettingsValue getSettings() {
        SettingsValue current = settings;
        // Never returns null: an unset field reads as SettingsValue's default instance.
        return current == null ? SettingsValue.getDefaultInstance() : current;
    }

    public final void setSettings(SettingsValue deserializedSettingsValue) {
        this.settings = deserializedSettingsValue;
        // Bit 0 of bitField records that settings was explicitly set.
        bitField |= 1;
    }

    public static SettingsMessage parseFrom(MessageInput input, ExtensionLookup extensions) {
        return (SettingsMessage) BaseProtoMessage.parseMessage(DEFAULT_INSTANCE, input, extensions);
    }

    public static SettingsBuilder newBuilder() {
        return (SettingsBuilder) DEFAULT_INSTANCE.createBuilder();
    }

    static {
        // parseFrom and newBuilder depend on this instance, and the static block creates and
        // registers it on class initialization.
        SettingsMessage emptySettingsMessage = new SettingsMessage();
        DEFAULT_INSTANCE = emptySettingsMessage;
        BaseProtoMessage.registerDefaultInstance(SettingsMessage.class, emptySettingsMessage);
    }
}
