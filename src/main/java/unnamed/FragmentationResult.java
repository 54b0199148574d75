/*
 * Holds a fragmentation flag and, depending on kind, writes it to a FlagReceiver or prints it. The
 * constructor that takes Capabilities and a TransportParameter derives the flag by reading up to
 * four bytes of the parameter value bit by bit. It throws ParameterRejectedException as soon as a
 * field meets a capability that forbids it. ENABLED and DISABLED are shared kind-0 instances.
 */
package unnamed;

import java.nio.ByteBuffer;

/**
 * Result of a fragmentation check; {@link #kind} selects how the flag is written and printed.
 */
public final class FragmentationResult implements Result, SinkWriter {

    public static final FragmentationResult ENABLED = new FragmentationResult((byte) 0, true);

    public static final FragmentationResult DISABLED = new FragmentationResult((byte) 0, false);

    /**
     * Kind is 0 for the constants and 5 from the parsing constructor, and the byte-only
     * constructor accepts any value; it selects the branch in writeTo and toString.
     */
    public final byte kind;

    public boolean enabled;

    public FragmentationResult(byte kind, boolean enabled) {
        this.kind = kind;
        this.enabled = enabled;
    }

    @Override
    public final void writeTo(Object sink) {
        // Only kind 1 uses setEnabled; every other kind, including the constants and parsed
        // results, calls setActive.
        FlagReceiver writer = (FlagReceiver) sink;
        switch (kind) {
            case 1:
                writer.setEnabled(enabled);
                return;
            default:
                writer.setActive(enabled);
                return;
        }
    }

    /**
     * Reads the flags of the given parameter and checks them against the given capabilities.
     *
     * @param originalCapabilities    the capabilities to check against
     * @param quicTransportParameters the parameter to read, of type 3 or 6
     * @throws ParameterRejectedException if a flag is not allowed by the capabilities
     */
    public FragmentationResult(Capabilities originalCapabilities, TransportParameter quicTransportParameters)
            throws ParameterRejectedException {
        kind = 5;
        byte type = quicTransportParameters.type;
        ByteBuffer quicTransportParamValue = quicTransportParameters.value;
        boolean fragmentationEnabled = false;
        StyledAttrs.checkArgument(type == 6 || type == 3);
        // At most four bytes are copied, and they are read through a read-only view, so the
        // parameter buffer's own position is left unchanged.
        int paramLenBytes = Math.min(4, quicTransportParamValue.remaining());
        byte[] paramValueBuffer = new byte[paramLenBytes];
        quicTransportParamValue.asReadOnlyBuffer().get(paramValueBuffer);
        BitReader bitArray = new BitReader(paramLenBytes, paramValueBuffer);
        // rejectAll refuses the parameter before any bit is read.
        if (originalCapabilities.rejectAll) {
            throw new ParameterRejectedException();
        }
        // A set leading bit leaves the flag false; only a clear one continues parsing.
        if (!bitArray.readBit()) {
            int ipVersions = bitArray.readBits(2);
            boolean fragmentationBit = bitArray.readBit();
            if (originalCapabilities.rejectVersions) {
                throw new ParameterRejectedException();
            }
            // A clear fragmentation bit sets the flag at once; a set one reads the remaining
            // fields.
            if (fragmentationBit) {
                // ipVersions 0 or 3 fix isIpv4Only to true without consuming a bit; 1 or 2 read
                // one bit for it.
                boolean isIpv4Only = ipVersions != 3 && ipVersions != 0 ? bitArray.readBit() : true;
                bitArray.skipBit();
                if (!originalCapabilities.allowFragmentation) {
                    throw new ParameterRejectedException();
                }
                if (bitArray.readBit()) {
                    if (!originalCapabilities.allowOptionalFlag) {
                        throw new ParameterRejectedException();
                    }
                    bitArray.skipBit();
                }
                if (originalCapabilities.rejectExtensions) {
                    throw new ParameterRejectedException();
                }
                if (ipVersions != 3) {
                    bitArray.skipBit();
                }
                bitArray.skipBits(originalCapabilities.reservedBits);
                if (ipVersions != 2 && ipVersions != 0 && !isIpv4Only) {
                    bitArray.skipBits(3);
                }
                // With ipVersions 3 or 0 the flag is set without reading further. With 2, one bit
                // and the reserved bits are skipped, then the flag is set if the next 8 bits are
                // nonzero. With 1 and isIpv4Only false, 3 more bits are skipped before those 8.
                if (ipVersions == 3 || ipVersions == 0 || bitArray.readBits(8) != 0) {
                    fragmentationEnabled = true;
                }
            } else {
                fragmentationEnabled = true;
            }
        }
        enabled = fragmentationEnabled;
    }

    @Override
    public final String toString() {
        switch (kind) {
            case 0: {
                // The printed expected value is the negation of enabled, so ENABLED prints
                // expected=false; the capacity 33 covers the prefix and closing brace, plus the
                // boolean text.
                boolean expected = !enabled;
                return
                        new StringBuilder(String.valueOf(expected).length() + 33)
                                .append("IncorrectFragmentation{expected=")
                                .append(expected)
                                .append("}").toString();
            }
            default:
                return super.toString();
        }
    }

    public FragmentationResult(byte kind) {
        this.kind = kind;
    }
}
