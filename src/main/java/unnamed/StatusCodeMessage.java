/*
 * Holds a status enum, stored as its number, and an int substatus in a message type. A shared
 * default instance is registered with the base class when the class loads. That instance backs
 * newBuilder and getDefaultInstance. dynamicMethod hands out message info, new instances or
 * builders, chosen by the index of the method code.
 */
package unnamed;

public final class StatusCodeMessage extends BaseProtoMessage {
    private static final StatusCodeMessage DEFAULT_INSTANCE;
    private int status_;
    private int substatus_;

    static {
        StatusCodeMessage defaultInstance = new StatusCodeMessage();
        DEFAULT_INSTANCE = defaultInstance;
        BaseProtoMessage.registerDefaultInstance(StatusCodeMessage.class, defaultInstance);
    }

    public static StatusCodeMessageBuilder newBuilder() {
        return (StatusCodeMessageBuilder) DEFAULT_INSTANCE.createBuilder();
    }

    public static StatusCodeMessage getDefaultInstance() {
        return DEFAULT_INSTANCE;
    }

    public final StatusCode getStatus() {
        StatusCode statusCode = StatusCode.forNumber(this.status_);
        // A stored number that forNumber does not know comes back as UNRECOGNIZED rather than
        // null.
        return statusCode == null ? StatusCode.UNRECOGNIZED : statusCode;
    }

    public final int getSubstatus() {
        return this.substatus_;
    }

    public final void setStatus(StatusCode statusCode) {
        // Stores only the number; getStatus maps it back through forNumber.
        this.status_ = statusCode.getNumber();
    }

    public final void setSubstatus(int substatus) {
        this.substatus_ = substatus;
    }

    @Override
    public final Object dynamicMethod(int method, BaseProtoMessage arg) {
        // Indexes other than 2, 3 and 4 fall through to null.
        int index = MethodCodes.ordinalOf(method);
        if (index == 2) {
            return new RawMessageInfo(DEFAULT_INSTANCE, "", new Object[]{"", ""});
        }
        if (index == 3) {
            return new StatusCodeMessage();
        }
        if (index == 4) {
            return new StatusCodeMessageBuilder(DEFAULT_INSTANCE);
        }
        return null;
    }
}
