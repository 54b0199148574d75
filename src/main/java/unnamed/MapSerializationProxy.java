/*
 * Serializes an ImmutableMap as a zero flag byte, an int entry count, then alternating key and
 * value objects. On reading, it rebuilds the map and substitutes it for the proxy through
 * readResolve.
 */
package unnamed;

import java.io.Externalizable;
import java.io.IOException;
import java.io.InvalidObjectException;
import java.io.ObjectInput;
import java.io.ObjectOutput;
import java.util.Map;

public final class MapSerializationProxy implements Externalizable {
    public ImmutableMap map;
    private static final long serialVersionUID = 0;

    /**
     * Externalizable requires this public no-argument constructor so the proxy can be instantiated
     * before readExternal fills it.
     */
    public MapSerializationProxy() {
    }

    /**
     * Serialization calls this after readExternal, so the stream yields the rebuilt map rather
     * than the proxy.
     */
    private final Object readResolve() {
        return this.map;
    }

    @Override
    public final void readExternal(ObjectInput objectInput) throws IOException, ClassNotFoundException {
        objectInput.getClass();
        byte flags = objectInput.readByte();
        // Only flag byte 0 is accepted, matching what writeExternal writes; anything else aborts
        // the read.
        if (flags != 0) {
            throw new InvalidObjectException(MethodCodes.format("Unsupported flags value: ", flags));
        }
        int size = objectInput.readInt();
        if (size >= 0) {
            ImmutableMap builder = new ImmutableMap(size);
            for (int i = 0; i < size; i++) {
                builder.put(objectInput.readObject(), objectInput.readObject());
            }
            this.map = builder.build();
            return;
        }
        // A negative entry count is passed to Assertions.fail instead of building a map.
        Assertions.fail("Illegal size value: ", size);
    }

    @Override
    public final void writeExternal(ObjectOutput objectOutput) throws IOException {
        objectOutput.getClass();
        objectOutput.writeByte(0);
        objectOutput.writeInt(this.map.size);
        for (Map.Entry entry : (Iterable<Map.Entry>) (EntrySet) this.map.entrySet()) {
            objectOutput.writeObject(entry.getKey());
            objectOutput.writeObject(entry.getValue());
        }
    }
}
