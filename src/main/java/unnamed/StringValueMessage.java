/*
 * Wraps a single string value in a BaseProtoMessage subclass. A registered default instance backs
 * parsing and builder creation, and dispatch answers the base class's requests for new instances,
 * builders and schema info by method code.
 */
package unnamed;

import java.util.Objects;

public final class StringValueMessage extends BaseProtoMessage {

	/**
	 * Starts empty, and setValue rejects null, so getValue never returns null.
	 */
	private String value = "";

	public static StringValueMessage parseFrom(ByteBlock data, ExtensionTable extensionRegistry) {
		return (StringValueMessage) BaseProtoMessage.parseMessage(DEFAULT_INSTANCE, data, extensionRegistry);
	}

	/**
	 * Creates a new builder for this model.
	 */
	public static StringValueBuilder newBuilder() {
		return (StringValueBuilder) DEFAULT_INSTANCE.createBuilder();
	}

	/**
	 * Exposes the default instance of this model.
	 */
	public static StringValueMessage getDefaultInstance() {
		return DEFAULT_INSTANCE;
	}

	private static final StringValueMessage DEFAULT_INSTANCE = new StringValueMessage();
	static { BaseProtoMessage.registerDefaultInstance(StringValueMessage.class, DEFAULT_INSTANCE); }

	public final String getValue() {
		return value;
	}

	public final void setValue(String value) {
		Objects.requireNonNull(value);
		this.value = value;
	}

	@Override
	public final Object dispatch(int method, BaseProtoMessage arg) {
		// Same index mapping as above: 3 gives a new message, 4 a builder over DEFAULT_INSTANCE, 2
		// the schema info, and anything else gives null.
		switch (MethodCodes.indexOf(method)) {
			case 3: { return new StringValueMessage(); }
			case 4: { return new StringValueBuilder(DEFAULT_INSTANCE); }
			case 2: {
				return new RawMessageInfo(DEFAULT_INSTANCE, "", new Object[] { "" });
			}
		}
		return null;
	}
}
