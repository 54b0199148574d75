/*
 * Thin LiteMessageBase subclass that hands the given message straight to its superclass.
 */
package unnamed;

public final class ResultHandler extends LiteMessageBase {
    public ResultHandler(BaseProtoMessage baseProtoMessage) {
        super(baseProtoMessage);
    }
}
