/*
 * Message class holding a string, an int and two booleans; the static block builds its default
 * instance and registers it. dispatch maps a code through MethodCodes.toOrdinal and returns schema
 * info, a new instance, or a builder over the default instance. It returns null for every other
 * ordinal.
 */
package unnamed;

public final class ProtoMessage extends BaseProtoMessage {
    private static final ProtoMessage DEFAULT_INSTANCE;
    private int zza;
    private boolean zzc;
    private boolean zzd;
    private String zzb = "";

    static {
        ProtoMessage protoMessage = new ProtoMessage();
        DEFAULT_INSTANCE = protoMessage;
        BaseProtoMessage.registerDefaultInstance(ProtoMessage.class, protoMessage);
    }

    @Override
    public final Object dispatch(int i, BaseProtoMessage message) {
        switch (MethodCodes.toOrdinal(i)) {
            case 2:
                return new MessageSchemaInfo(DEFAULT_INSTANCE, "", new Object[]{"", "", "", ""});
            case 3:
                return new ProtoMessage();
            case 4:
                return new ProtoMessageBuilder(DEFAULT_INSTANCE);
            default:
                return null;
        }
    }
}
