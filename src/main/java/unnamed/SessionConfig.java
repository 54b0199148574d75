/*
 * Protobuf-lite style message holding a mode, optional config parameters and two byte fields. A
 * shared default instance, made and registered in the static block, backs parsing and builder
 * creation, while dynamicMethod tells the base class how to make instances, builders and field
 * info.
 */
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
	public final Object dynamicMethod(int method, BaseProtoMessage arg)
	{
		// After the code is mapped to an index, 2 gives field info, 3 a new empty message, 4 a
		// builder, and anything else null.
		method = MethodCodes.toIndex(method);
		if (method != 2)
		{
			if (method != 3)
			{
				if (method != 4)
				{
					return null;
				}
				return new SessionConfigBuilder(DEFAULT_INSTANCE);
			}
			return new SessionConfig();
		}
		Object fieldInfo[] = new Object[5];
		fieldInfo[0] = "";
		fieldInfo[1] = "";
		fieldInfo[2] = "";
		fieldInfo[3] = "";
		fieldInfo[4] = "";
		return new RawMessageInfo(DEFAULT_INSTANCE, "", fieldInfo);
	}

	public final int getMode()
	{
		return mode;
	}

	public SessionConfig()
	{
		// Starting both byte fields at EMPTY keeps their getters from returning null on a fresh or
		// default message.
		ProtoBytes empty = ProtoBytes.EMPTY;
		primaryBytes = empty;
		secondaryBytes = empty;
	}

	public static final SessionConfig getDefaultInstance()
	{
		return DEFAULT_INSTANCE;
	}

	public final ConfigParams getConfig()
	{
		ConfigParams params = config;
		// An unset config reads as the default ConfigParams, so callers need no null check.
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
		// Bit 0 of bitField marks the config as present; other bits are kept.
		bitField = 1 | bitField;
	}

	public final void setPrimaryBytes(LiteralBytes bytes)
	{
		// A null argument throws NullPointerException and leaves the old value in place.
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
		SessionConfig defaultInstance = new SessionConfig();
		DEFAULT_INSTANCE = defaultInstance;
		BaseProtoMessage.registerDefaultInstance(defaultInstance.getClass(), defaultInstance);
	}
}
