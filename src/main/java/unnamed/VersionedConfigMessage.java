/*
 * Message type with a version number and an optional nested config message whose presence is
 * tracked by a bit. A default instance, registered when the class loads, backs parsing and
 * builders. The same instance stands in for an unset config. dispatch hands out message info, new
 * instances or builders, chosen by method index.
 */
package unnamed;

public final class VersionedConfigMessage extends BaseProtoMessage {

  private int bitField0;
  public static final int DEFAULT_VALUE = 0;
  private int version;
  private StringValueMessage config;

  public final int getVersion() {
    return version;
  }

  public final StringValueMessage getConfig() {
    // Never returns null: when no config is set, the nested type's default instance is returned.
    return config == null ? StringValueMessage.getDefaultInstance() : config;
  }

  public final void setConfig(StringValueMessage value) {
    config = value;
    // Bit 0 records that config was set.
    bitField0 |= 1;
  }

  @Override
  public final Object dispatch(int methodToInvoke, BaseProtoMessage instance) {
    switch (MethodCodes.indexOf(methodToInvoke)) {
      case 2:
        return new RawMessageInfo(
            DEFAULT_INSTANCE,
            "",
            new Object[]{"", "", ""}
        );
      case 3:
        return new VersionedConfigMessage();
      case 4:
        return new VersionedConfigMessageBuilder(
            DEFAULT_INSTANCE);
      case 0:
      case 1:
      case 5:
    }
    // Indexes 0, 1 and 5, and any others, give null.
    return null;
  }

  private static final VersionedConfigMessage DEFAULT_INSTANCE;

  static {
    DEFAULT_INSTANCE = new VersionedConfigMessage();
    BaseProtoMessage.registerDefault(VersionedConfigMessage.class, DEFAULT_INSTANCE);
  }

  /**
   * Parses using the default instance as the template and casts the result to this type.
   */
  public static VersionedConfigMessage parseFrom(ByteInput data, ParseContext context) {
    return (VersionedConfigMessage) BaseProtoMessage.parseMessage(DEFAULT_INSTANCE, data,
        context);
  }

  public static VersionedConfigMessageBuilder newBuilder() {
    return (VersionedConfigMessageBuilder) DEFAULT_INSTANCE.createBuilder();
  }
}
