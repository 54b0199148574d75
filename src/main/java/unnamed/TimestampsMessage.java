/*
 * Message class with three long fields that default to -1, plus a presence bit field.
 * dynamicMethod returns schema info for tag type 2, a new instance for 3, a builder for 4, and
 * null otherwise.
 */
package unnamed;

public final class TimestampsMessage extends BaseProtoMessage {
    private int bitField0;
    private static final TimestampsMessage DEFAULT_INSTANCE = new TimestampsMessage();
    private long startTimeMillis = -1;
    private long endTimeMillis = -1;
    private long durationMillis = -1;

    static {
        // This runs after DEFAULT_INSTANCE is assigned because static initializers run in textual
        // order.
        BaseProtoMessage.registerDefaultInstance(TimestampsMessage.class, DEFAULT_INSTANCE);
    }

    @Override
    public final Object dynamicMethod(int method, BaseProtoMessage arg) {
        int tagType = MethodCodes.getTagType(method);
        if (tagType != 2) {
            if (tagType == 3) {
                return new TimestampsMessage();
            }
            if (tagType != 4) {
                return null;
            }
            return new TimestampsMessageBuilder(DEFAULT_INSTANCE);
        }
        return new RawMessageInfo(DEFAULT_INSTANCE, "", new Object[]{"", "", "", ""});
    }
}
