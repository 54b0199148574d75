/*
 * Adds nothing to LiteMessageBase; its constructor hands the given message straight up.
 */
package unnamed;

public final class SessionConfigBuilder extends LiteMessageBase
{
    public SessionConfigBuilder(final BaseProtoMessage message) {
        super(message);
    }
}
