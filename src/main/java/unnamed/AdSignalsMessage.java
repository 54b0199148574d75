package unnamed;

import java.util.Objects;

/**
 * Protocol message holding ad signals
 */
public final class AdSignalsMessage extends BaseProtoMessage {

    public static final int DEFAULT_FLAG = 0;
    private static final AdSignalsMessage DEFAULT_INSTANCE;
    private int bitField0;
    private int count;
    private PrimaryAdSignals primary;
    private ByteData first;
    private ByteData second;
    private ByteData third;
    private ByteData fourth;
    private ByteData fifth;
    private ByteData sixth;

    public final void setPrimary(PrimaryAdSignals value) {
        this.primary = value;
        this.bitField0 |= 1;
    }

    public final void setFirst(LiteralByteData value) {
        Objects.requireNonNull(value);
        this.first = value;
    }

    public final void setSecond(LiteralByteData value) {
        Objects.requireNonNull(value);
        this.second = value;
    }

    public final void setThird(LiteralByteData value) {
        Objects.requireNonNull(value);
        this.third = value;
    }

    public final void setFourth(LiteralByteData value) {
        Objects.requireNonNull(value);
        this.fourth = value;
    }

    public final void setFifth(LiteralByteData value) {
        Objects.requireNonNull(value);
        this.fifth = value;
    }

    public final void setSixth(LiteralByteData value) {
        Objects.requireNonNull(value);
        this.sixth = value;
    }

    /**
     * Get the count
     */
    public final int getCount() {
        return this.count;
    }

    /**
     * Set the count to 0
     *
     * @param value ignored
     */
    public final void clearCount(int value) {
        this.count = 0;
    }

    /**
     * Parse an instance of AdSignalsMessage from an input buffer
     *
     * @param buffer buffer to use
     * @param context parsing parameters
     * @return parsed instance
     */
    public static AdSignalsMessage parseFrom(ByteData buffer, ParseOptions context) {
        return (AdSignalsMessage) BaseProtoMessage.parseMessage(DEFAULT_INSTANCE, buffer, context);
    }

    public static AdSignalsMessageBuilder newBuilder() {
        return (AdSignalsMessageBuilder) DEFAULT_INSTANCE.createBuilder();
    }

    /**
     * Get the primary ad signals, the default instance if none are set
     */
    public final PrimaryAdSignals getPrimary() {
        PrimaryAdSignals value = this.primary;

        return value == null ? PrimaryAdSignals.getDefaultInstance() : value;
    }

    /**
     * Get the first ad signals
     */
    public final ByteData getFirst() {
        return this.first;
    }

    /**
     * Get the second ad signals
     */
    public final ByteData getSecond() {
        return this.second;
    }

    /**
     * Get the third ad signals
     */
    public final ByteData getThird() {
        return this.third;
    }

    /**
     * Get the fourth ad signals
     */
    public final ByteData getFourth() {
        return this.fourth;
    }

    /**
     * Get the fifth ad signals
     */
    public final ByteData getFifth() {
        return this.fifth;
    }

    /**
     * Get the sixth ad signals
     */
    public final ByteData getSixth() {
        return this.sixth;
    }

    @Override
    public final Object dynamicMethod(int method, BaseProtoMessage message) {
        switch (ProtoMethods.indexOf(method)) {
            case 2:
                return new RawMessageInfo(DEFAULT_INSTANCE, "", new Object[] { "", "", "", "", "", "", "", "", "" });
            case 3:
                return new AdSignalsMessage();
            case 4:
                return new AdSignalsMessageBuilder(DEFAULT_INSTANCE);
            default:
                return null;
        }
    }

    public AdSignalsMessage() {
        LiteralByteData empty = ByteData.EMPTY;

        this.first = empty;
        this.second = empty;
        this.third = empty;
        this.fourth = empty;
        this.fifth = empty;
        this.sixth = empty;
    }

    static {
        DEFAULT_INSTANCE = new AdSignalsMessage();
        BaseProtoMessage.registerDefaultInstance(AdSignalsMessage.class, DEFAULT_INSTANCE);
    }

}
