/*
 * Concrete LiteMessageBase subclass whose constructor just hands the message to its base.
 */
package unnamed;

public final class LiteMessageSubclassTwo extends LiteMessageBase {

    public LiteMessageSubclassTwo(BaseProtoMessage liteMessage) {
        super(liteMessage);
    }
}
