/*
 * Message type whose shared default instance is registered when the class loads. dispatch maps the
 * method code from MethodCodes.CAT1 to a result: 2 gives a MessageInfo over the default instance
 * with ConfigEntry.class among its objects, 3 a fresh message, 4 a builder started from the
 * default, and anything else null.
 */
package unnamed;

public final class ConfigEntriesMessage extends BaseProtoMessage {
    private static final ConfigEntriesMessage DEFAULT_INSTANCE = new ConfigEntriesMessage();
    private int bitField0;
    private int level;
    private int type;
    private String name = "";
    private IntList entries = IntArrayList.EMPTY;
    private ItemList items = Empties.EMPTY;
    private ByteValue extras = ByteValue.EMPTY;

    static {
        BaseProtoMessage.registerDefault(ConfigEntriesMessage.class, DEFAULT_INSTANCE);
    }

    @Override
    public final Object dispatch(int method, BaseProtoMessage message) {
        int methodCode = MethodCodes.CAT1(method);
        if (methodCode == 2) {
            Object[] objects = {"", "", "", "", "", "", ConfigEntry.class, ""};
            return new MessageInfo(DEFAULT_INSTANCE, "", objects);
        }
        if (methodCode != 3) {
            if (methodCode != 4) {
                return null;
            }
            return new ConfigEntriesMessageBuilder(DEFAULT_INSTANCE);
        }
        return new ConfigEntriesMessage();
    }
}
