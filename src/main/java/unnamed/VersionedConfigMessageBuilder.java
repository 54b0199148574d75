/*
 * Builder for VersionedConfigMessage, created around the message's default instance.
 */
package unnamed;

public final class VersionedConfigMessageBuilder extends LiteMessageBase
{

	public VersionedConfigMessageBuilder(BaseProtoMessage baseprotomessage)
	{
		super(baseprotomessage);
	}
}
