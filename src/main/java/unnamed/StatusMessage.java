/*
 * Holds a protobuf-lite style message with a name, nested details, a list field and a count, plus
 * four kind constants. A static block registers one default instance, and dynamicMethod uses it to
 * supply the field layout, new instances and builders.
 */
package unnamed;

public final class StatusMessage extends BaseProtoMessage {
    public static final int KIND_ONE = 1;
    public static final int KIND_TWO = 2;
    public static final int KIND_THREE = 3;
    public static final int KIND_FOUR = 4;
    private static final StatusMessage DEFAULT_INSTANCE;
    /**
     * The name starts as an empty string and the list as ArrayListField.EMPTY, so neither is null
     * on a new message.
     */
    private String name = "";
    private StatusDetails details;
    private ListField items = ArrayListField.EMPTY;
    private int presenceBits;
    private int count;

    @Override
    public final Object dynamicMethod(int type, BaseProtoMessage message) {
        switch (EnumOrdinals.ordinalOf(type)) {
            case 2:
                // Besides the layout strings, the layout array carries KindVerifier.INSTANCE as
                // one of its objects.
                return new RawMessageInfo(DEFAULT_INSTANCE,
                        "",
                        new Object[] {
                                "",
                                "",
                                "",
                                KindVerifier.INSTANCE,
                                "",
                                ""
                        });
            case 3:
                // Ordinal 3 returns a new empty message, 4 a builder from the default instance,
                // and any other ordinal returns null.
                return new StatusMessage();
            case 4:
                return new StatusMessageBuilder(DEFAULT_INSTANCE);
            default:
                return null;
        }
    }

    static {
        StatusMessage defaultInstance = new StatusMessage();
        DEFAULT_INSTANCE = defaultInstance;
        BaseProtoMessage.registerDefaultInstance(StatusMessage.class, DEFAULT_INSTANCE);
    }
}
