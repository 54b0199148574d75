/*
 * Builder that passes a message's default instance to LiteMessageBase.
 */
package unnamed;

public final class ProtoBuilder extends LiteMessageBase {
    public ProtoBuilder(BaseProtoMessage defaultInstance) {
        super(defaultInstance);
    }
}
