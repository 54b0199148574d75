/*
 * Concrete LiteMessageBase that only forwards the given message to the base constructor.
 */
package unnamed;

public final class LiteMessageSubclassOne extends LiteMessageBase {

    public LiteMessageSubclassOne(BaseProtoMessage baseProtoMessage) {
        super(baseProtoMessage);
    }
}
