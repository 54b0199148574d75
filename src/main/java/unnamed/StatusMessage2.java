package unnamed;

public final class StatusMessage2 extends BaseProtoMessage {
    private static final StatusMessage2 DEFAULT_INSTANCE;
    private int status_;
    private int substatus_;

    static {
        StatusMessage2 defaultInstance = new StatusMessage2();
        DEFAULT_INSTANCE = defaultInstance;
        BaseProtoMessage.registerDefaultInstance(StatusMessage2.class, defaultInstance);
    }

    public static StatusMessage2Builder newBuilder() {
        return (StatusMessage2Builder) DEFAULT_INSTANCE.createBuilder();
    }

    public static StatusMessage2 getDefaultInstance() {
        return DEFAULT_INSTANCE;
    }

    public final StatusCode getStatus() {
        StatusCode statusCode = StatusCode.forNumber(this.status_);
        return statusCode == null ? StatusCode.UNRECOGNIZED : statusCode;
    }

    public final int getSubstatus() {
        return this.substatus_;
    }

    public final void setStatus(StatusCode statusCode) {
        this.status_ = statusCode.getNumber();
    }

    public final void setSubstatus(int i) {
        this.substatus_ = i;
    }

    @Override
    public final Object dynamicMethod(int i, BaseProtoMessage q) {
        int index = MethodCodes.ordinalOf(i);
        if (index == 2) {
            Object[] objArr = {"", ""};
            return new RawMessageInfo(DEFAULT_INSTANCE, "", objArr);
        }
        if (index == 3) {
            return new StatusMessage2();
        }
        if (index == 4) {
            return new StatusMessage2Builder(DEFAULT_INSTANCE);
        }
        return null;
    }
}
