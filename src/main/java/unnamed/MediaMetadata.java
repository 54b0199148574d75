/*
 * Holds a protobuf-lite style message with a nested status message and an int width and height,
 * built on BaseProtoMessage. The static block creates and registers one shared default instance,
 * and parseFrom, newBuilder, getDefaultInstance and dynamicMethod all use it. Bit 1 of
 * presenceBits marks that metadata was set, and only setMetadata sets it.
 */
package unnamed;

public final class MediaMetadata extends BaseProtoMessage {
    private static final MediaMetadata DEFAULT_INSTANCE;
    private StatusCodeMessage metadata;
    private int height;
    private int width;
    /**
     * Bit 1 is set only by setMetadata. Width and height changes leave these bits alone.
     */
    private int presenceBits;

    public static MediaMetadata parseFrom(ByteData data, ExtensionLookup extensionRegistry) {
        // Parsing starts from the shared default instance, which the static block sets up when the
        // class loads.
        return (MediaMetadata) BaseProtoMessage.parseMessage(DEFAULT_INSTANCE, data, extensionRegistry);
    }

    public static MediaMetadataBuilder newBuilder() {
        return (MediaMetadataBuilder) DEFAULT_INSTANCE.createBuilder();
    }

    public static MediaMetadata getDefaultInstance() {
        return DEFAULT_INSTANCE;
    }

    public final int getWidth() {
        return this.width;
    }

    public final int getHeight() {
        return this.height;
    }

    public final void setMetadata(StatusCodeMessage status) {
        this.metadata = status;
        // The presence bit is set even if the status passed in is null.
        this.presenceBits |= 1;
    }

    public final void setWidth(int width) {
        // No presence bit changes here. A width of 0 cannot be told apart from an unset width.
        this.width = width;
    }


    @Override
    public final Object dynamicMethod(int type, BaseProtoMessage message) {
        // Ordinal 2 returns the field layout, 3 a new empty message, 4 a builder from the default,
        // and any other ordinal returns null.
        switch (EnumOrdinals.ordinalOf(type)) {
            case 2:
                return new RawMessageInfo(DEFAULT_INSTANCE,
                        "",
                        new Object[] {
                                "",
                                "",
                                "",
                                ""
                        });
            case 3:
                return new MediaMetadata();
            case 4:
                return new MediaMetadataBuilder(DEFAULT_INSTANCE);
            default:
                return null;
        }
    }

    public final StatusCodeMessage getMetadata() {
        StatusCodeMessage status = this.metadata;
        // When no metadata was set, callers get the shared default StatusCodeMessage, not null.
        return status == null ? StatusCodeMessage.getDefaultInstance() : status;
    }


    static {
        MediaMetadata mediaMetadata = new MediaMetadata();
        DEFAULT_INSTANCE = mediaMetadata;

        // Registration happens after DEFAULT_INSTANCE is assigned, so the registered object and
        // the static field are the same instance.
        BaseProtoMessage.registerDefaultInstance(MediaMetadata.class, DEFAULT_INSTANCE);
    }
}
