package unnamed;

import java.util.Objects;

public final class SessionConfig extends BaseProtoMessage
{

	private int bitField;
	private ConfigParams config;
	public static final int DEFAULT_TAG = 0;
	private static final SessionConfig DEFAULT_INSTANCE;
	private int mode;
	private ProtoBytes primaryBytes;
	private ProtoBytes secondaryBytes;

	public static SessionConfig parseFrom(ProtoBytes bytes, ExtensionRegistry registry)
	{
		return (SessionConfig) BaseProtoMessage.parseFrom(DEFAULT_INSTANCE, bytes, registry);
	}

	public static SessionConfigBuilder newBuilder()
	{
		return (SessionConfigBuilder) DEFAULT_INSTANCE.createBuilder();
	}

	@Override
	public final Object dynamicMethod(int i, BaseProtoMessage obj)
	{
		i = MethodCodes.toIndex(i);
		if (i != 2)
		{
			if (i != 3)
			{
				if (i != 4)
				{
					return null;
				}
				return new SessionConfigBuilder(DEFAULT_INSTANCE);
			}
			return new SessionConfig();
		}
		Object aobj[] = new Object[5];
		aobj[0] = "";
		aobj[1] = "";
		aobj[2] = "";
		aobj[3] = "";
		aobj[4] = "";
		return new RawMessageInfo(DEFAULT_INSTANCE, "", aobj);
	}

	public final int getMode()
	{
		return mode;
	}

	public SessionConfig()
	{
		ProtoBytes byte0 = ProtoBytes.EMPTY;
		primaryBytes = byte0;
		secondaryBytes = byte0;
	}

	public static final SessionConfig getDefaultInstance()
	{
		return DEFAULT_INSTANCE;
	}

	public final ConfigParams getConfig()
	{
		ConfigParams params = config;
		if (params == null)
		{
			return ConfigParams.getDefaultInstance();
		}
		return params;
	}

	public final ProtoBytes getPrimaryBytes()
	{
		return primaryBytes;
	}

	public final ProtoBytes getSecondaryBytes()
	{
		return secondaryBytes;
	}

	public final void clearMode(int i)
	{
		mode = 0;
	}

	public final void setConfig(ConfigParams params)
	{
		config = params;
		bitField = 1 | bitField;
	}

	public final void setPrimaryBytes(LiteralBytes bytes)
	{
		Objects.requireNonNull(bytes);
		primaryBytes = bytes;
	}

	public final void setSecondaryBytes(LiteralBytes bytes)
	{
		Objects.requireNonNull(bytes);
		secondaryBytes = bytes;
	}

	static 
	{
		SessionConfig sessionconfig = new SessionConfig();
		DEFAULT_INSTANCE = sessionconfig;
		BaseProtoMessage.registerDefaultInstance(sessionconfig.getClass(), sessionconfig);
	}
}
