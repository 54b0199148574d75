/*
 * Message class built on BaseProtoMessage, holding a list of DeviceEvent entries, device and app
 * strings, several long timestamps, a kinds list and three int codes. Each setter records presence
 * by OR-ing its own bit into bitField0, and the string setters reject null. Both repeated fields
 * start as shared empty lists and are replaced by a mutable copy on the first add. Instances come
 * from newBuilder or from dynamicMethod.
 */
package unnamed;

import java.util.Objects;

public final class DeviceEventBatch extends BaseProtoMessage {
    /**
     * Presence bits: 1 timestamp, 2 model, 4 osVersion, 8 manufacturer, 16 sourceType, 32
     * appVersion, 64 sessionStart, 128 brand, 256 carrier, 512 uptime, 1024 elapsed, 2048
     * errorCode, 4096 state.
     */
    private int bitField0;
    private long elapsedMillis;
    private long sessionStartMillis;
    private long timestampMillis;
    private long uptimeMillis;
    private static final DeviceEventBatch DEFAULT_INSTANCE = new DeviceEventBatch();
    private ItemList events = Empties.EMPTY_LIST;
    private String model = "";
    private String osVersion = "";
    private String manufacturer = "";
    private String appVersion = "";
    private String brand = "";
    private String carrier = "";
    private KindList kinds = ItemKinds.EMPTY_LIST;
    private int sourceType = 0;
    private int errorCode = 0;
    private int state = 0;

    static {
        // Static initializers run in textual order, so DEFAULT_INSTANCE is already built here;
        // moving this block above the field would register null.
        BaseProtoMessage.registerDefaultInstance(DeviceEventBatch.class, DEFAULT_INSTANCE);
    }

    public static DeviceEventBatchBuilder newBuilder() {
        return (DeviceEventBatchBuilder) DEFAULT_INSTANCE.createBuilder();
    }

    public final void addEvents(DeviceEvent event) {
        ItemList itemList = this.events;
        // Capacity is twice the current size: a 3-element list is copied with room for 6, while an
        // empty list gets capacity 0.
        if (!((ImmutableListBase) itemList).mutable) {
            itemList = itemList.mutableCopyWithCapacity(itemList.size() << 1);
            this.events = itemList;
        }
        itemList.add(event);
    }

    public final void clearEvents() {
        // This swaps back to the shared empty list instead of clearing in place, so the next
        // addEvents copies again.
        this.events = Empties.EMPTY_LIST;
    }

    public final void setTimestampMillis(long value) {
        this.bitField0 |= 1;
        this.timestampMillis = value;
    }

    public final void setModel(String value) {
        Objects.requireNonNull(value);
        this.bitField0 |= 2;
        this.model = value;
    }

    public final void setOsVersion(String value) {
        Objects.requireNonNull(value);
        this.bitField0 |= 4;
        this.osVersion = value;
    }

    public final void setManufacturer(String value) {
        Objects.requireNonNull(value);
        this.bitField0 |= 8;
        this.manufacturer = value;
    }

    public final void setAppVersion(String value) {
        Objects.requireNonNull(value);
        this.bitField0 |= 32;
        this.appVersion = value;
    }

    public final void setSessionStartMillis(long value) {
        this.bitField0 |= 64;
        this.sessionStartMillis = value;
    }

    public final void setBrand(String value) {
        Objects.requireNonNull(value);
        this.bitField0 |= 128;
        this.brand = value;
    }

    public final void setCarrier(String value) {
        Objects.requireNonNull(value);
        this.bitField0 |= 256;
        this.carrier = value;
    }

    public final void setUptimeMillis(long value) {
        this.bitField0 |= 512;
        this.uptimeMillis = value;
    }

    public final void setElapsedMillis(long value) {
        this.bitField0 |= 1024;
        this.elapsedMillis = value;
    }

    public final void addAllKinds(KindList values) {
        KindList kindList = this.kinds;
        if (!((ImmutableListBase) kindList).mutable) {
            kindList = BaseProtoMessage.mutableCopy(kindList);
            this.kinds = kindList;
        }
        SignalSink.addAll(values, kindList);
    }

    public final void setSourceType(int value) {
        // Stores the value minus one: passing 1 stores 0.
        this.sourceType = value - 1;
        this.bitField0 |= 16;
    }

    public final void setErrorCode(int value) {
        // Stores the value minus two: passing 3 stores 1.
        this.errorCode = value - 2;
        this.bitField0 |= 2048;
    }

    public final void setState(int value) {
        // Whatever value is passed, state becomes 1 and bit 4096 is set.
        this.state = 1;
        this.bitField0 |= 4096;
    }

    @Override
    public final Object dynamicMethod(int method, BaseProtoMessage arg) {
        // Tag type 2 yields schema info built from DEFAULT_INSTANCE, 3 a new empty message, 4 a
        // builder on DEFAULT_INSTANCE, and any other type null.
        int tagType = MethodCodes.getTagType(method);
        if (tagType != 2) {
            if (tagType == 3) {
                return new DeviceEventBatch();
            }
            if (tagType != 4) {
                return null;
            }
            return new DeviceEventBatchBuilder(DEFAULT_INSTANCE);
        }
        return new RawMessageInfo(DEFAULT_INSTANCE, "", new Object[]{"", "", DeviceEvent.class, "", "", "", "", "", Field.NORMAL, "", "", "", "", "", "", "", "", ""});
    }
}
