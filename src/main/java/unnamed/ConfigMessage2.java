package unnamed;

public final class ConfigMessage2 extends BaseProtoMessage {
    private static final ConfigMessage2 DEFAULT_INSTANCE = new ConfigMessage2();
    private int bitField0;
    private int level;
    private int type;
    private String name = "";
    private IntList entries = IntArrayList.EMPTY;
    private ItemList items = Empties.EMPTY;
    private ByteValue extras = ByteValue.EMPTY;

    static {
        BaseProtoMessage.registerDefault(ConfigMessage2.class, DEFAULT_INSTANCE);
    }

    @Override
    public final Object dispatch(int i, BaseProtoMessage baseProtoMessage) {
        int methodCode = MethodCodes.CAT1(i);
        if (methodCode == 2) {
            Object[] os = {"", "", "", "", "", "", ConfigEntry.class, ""};
            ConfigMessage2 configMessage2 = DEFAULT_INSTANCE;
            return new MessageInfo(configMessage2, "", os);
        }
        if (methodCode != 3) {
            if (methodCode != 4) {
                return null;
            }
            return new ConfigMessage2Builder(DEFAULT_INSTANCE);
        }
        return new ConfigMessage2();
    }
}
