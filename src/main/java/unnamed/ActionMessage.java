/*
 * Message type whose static block creates one shared default instance and registers it with
 * BaseProtoMessage. dynamicMethod answers the base class's requests by ordinal: 2 returns layout
 * info built from that default and an object array naming ActionEntry and the action-type
 * verifier, 3 returns a fresh empty instance, and 4 returns a builder seeded with the default.
 * Every other ordinal returns null.
 */
package unnamed;

public final class ActionMessage extends BaseProtoMessage {
    private static final ActionMessage DEFAULT_INSTANCE;
    public static final int TYPE_FOUR = 4;
    public static final int TYPE_ONE = 1;
    public static final int TYPE_THREE = 3;
    public static final int TYPE_TWO = 2;
    private int bitField;
    private StatusMessage config;
    private int count;
    private ActionDetails extra;
    private ItemList unknownFields = Empties.EMPTY;

    static {
        ActionMessage defaultInstance = new ActionMessage();
        DEFAULT_INSTANCE = defaultInstance;
        BaseProtoMessage.registerDefaultInstance(ActionMessage.class, defaultInstance);
    }

    @Override
    public final Object dynamicMethod(int method, BaseProtoMessage message) {
        int index = MethodCodes.ordinalOf(method);
        if (index == 2) {
            Object[] objects = {"", "", "", ActionEntry.class, "", EnumVerifiers.ACTION_TYPE_VERIFIER, ""};
            return new RawMessageInfo(DEFAULT_INSTANCE, "", objects);
        }
        if (index == 3) {
            return new ActionMessage();
        }
        if (index == 4) {
            return new ActionMessageBuilder(DEFAULT_INSTANCE);
        }
        return null;
    }
}
