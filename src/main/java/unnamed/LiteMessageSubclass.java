/*
 * Concrete LiteMessageBase that only passes the wrapped message to its base constructor.
 */
package unnamed;

public final class LiteMessageSubclass extends LiteMessageBase {

    public LiteMessageSubclass(BaseProtoMessage baseProtoMessage) {
        super(baseProtoMessage);
    }
}
