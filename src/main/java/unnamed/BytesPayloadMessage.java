/*
 * Holds an int version and a byte payload as a BaseProtoMessage subclass. A single default
 * instance is created and registered with the base class when the class loads, and both parsing
 * and builder creation start from it. The base class calls dispatch with a method code to get new
 * instances, builders or schema info.
 */
package unnamed;

import java.util.Objects;

public final class BytesPayloadMessage extends BaseProtoMessage {

	private int version;
	/**
	 * Starts as the shared empty block, and setPayload rejects null, so getPayload never returns
	 * null.
	 */
	private ByteBlock payload = ByteBlock.EMPTY;

	public static final int DEFAULT_VALUE = 0;

	/**
	 * Delegates to the base parser with the default instance as the prototype, then casts the
	 * result.
	 */
	public static BytesPayloadMessage parseFrom(ByteBlock data, ExtensionTable extensionRegistry) {
		return (BytesPayloadMessage) BaseProtoMessage.parseMessage(DEFAULT_INSTANCE, data, extensionRegistry);
	}

	/**
	 * Creates a new builder for this model.
	 */
	public static BytesPayloadBuilder newBuilder() {
		return (BytesPayloadBuilder) DEFAULT_INSTANCE.createBuilder();
	}

	/**
	 * Exposes the default instance of this model.
	 */
	public static BytesPayloadMessage getDefaultInstance() {
		return DEFAULT_INSTANCE;
	}

	private static final BytesPayloadMessage DEFAULT_INSTANCE = new BytesPayloadMessage();
	static { BaseProtoMessage.registerDefaultInstance(BytesPayloadMessage.class, DEFAULT_INSTANCE); }

	public final int getVersion() {
		return version;
	}

	public final ByteBlock getPayload() {
		return payload;
	}

	public final void setPayload(ByteBlock value) {
		Objects.requireNonNull(value);
		payload = value;
	}

	@Override
	public final Object dispatch(int method, BaseProtoMessage arg) {
		// Maps the raw method value to a small index: 3 gives a fresh message, 4 a builder seeded
		// with the default instance, 2 the schema info, and any other index gives null.
		int code = MethodCodes.indexOf(method);

		switch (code) {
			case 3: {
				return new BytesPayloadMessage();
			}
			case 4: {
				return new BytesPayloadBuilder(DEFAULT_INSTANCE);
			}
			case 2: {
				RawMessageInfo info = new RawMessageInfo(
						DEFAULT_INSTANCE,
						"",
						new Object[] {
								"",
								""
						});

				return info;
			}
		}
		return null;
	}
}
