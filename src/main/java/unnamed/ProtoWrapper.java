package unnamed;

public final class ProtoWrapper extends LiteMessageBase
{

	public ProtoWrapper(BaseProtoMessage baseprotomessage)
	{
		super(baseprotomessage);
	}
}
