package unnamed;

public final class MessageWrapper extends LiteMessageBase
{
    public MessageWrapper(final BaseProtoMessage message) {
        super(message);
    }
}
