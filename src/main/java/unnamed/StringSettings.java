/*
 * A message holding one string value and a bit field. A shared default instance is registered with
 * BaseProtoMessage when the class loads.
 */
package unnamed;

public final class StringSettings extends BaseProtoMessage {
    private static final StringSettings DEFAULT_INSTANCE = new StringSettings();
    private int bitField0;
    /**
     * Starts as empty, not null.
     */
    private String value = "";

    static {
        BaseProtoMessage.registerDefault(StringSettings.class, DEFAULT_INSTANCE);
    }

    @Override
    public final Object dispatch(int method, BaseProtoMessage baseProtoMessage) {
        // Codes map as follows: 2 returns message info, 3 a new empty instance, 4 a builder over
        // the default, and any other code null.
        int methodCode = MethodCodes.CAT1(method);
        if (methodCode == 2) {
            return new MessageInfo(DEFAULT_INSTANCE, "", new Object[]{"", ""});
        }
        if (methodCode != 3) {
            if (methodCode != 4) {
                return null;
            }
            return new StringSettingsBuilder(DEFAULT_INSTANCE);
        }
        return new StringSettings();
    }
}
