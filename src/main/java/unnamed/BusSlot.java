/*
 * Records the lines one bus device drives, once as flags and once packed as bits; with ATN and
 * DATA asserted, lineBits is 5.
 */
package unnamed;

/**
 * One device's outputs on the serial bus {@link IecBus}: {@code lines[n]} is true while the device
 * asserts (pulls low) line n, 1 ATN, 2 CLK, 3 DATA.
 */
public final class BusSlot {
    public final boolean[] lines = new boolean[4];

    /** The asserted lines as bits, bit n - 1 for line n; kept up to date by {@link IecBus#writeBit}. */
    public int lineBits;
}
