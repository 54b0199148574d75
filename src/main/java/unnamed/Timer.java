/*
 * Models one CIA timer without counting each cycle. While it runs it keeps the absolute cycle of
 * its next underflow; while it is stopped it keeps the remaining count in value. setControl
 * converts between the two forms using the CPU's current cycle counter. The state is saved and
 * restored field by field.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Arrays;

/**
 * One timer of a CIA. A running timer keeps only the cycle of its next underflow; the chip reads
 * the count from it and reloads it from the latch.
 */
public final class Timer implements Persistable {
    public final Cia chip;
    public final String name;
    public boolean started;
    public boolean oneShot;
    /** Absolute CPU cycle of the next underflow while started. */
    public long underflowTime;
    /** The count while stopped. */
    public int value = 0xFFFF;
    /**
     * Reload value; like value, it starts at 0xFFFF.
     */
    public int latch = 0xFFFF;

    public Timer(Cia chip, String name) {
        this.chip = chip;
        this.name = name;
    }

    /**
     * Applies a control register write: bit 0 start, bit 3 one-shot, bit 4 load the latch.
     */
    public final void setControl(int control) {
        long now = chip.cpu.cycles;
        if (started) {
            // Turns the pending underflow back into a remaining count, floored at 0: an underflow
            // due at 1200 with now at 1000 gives 200, and an underflow already passed gives 0.
            value = (int) Math.max(0L, underflowTime - now);
        }
        oneShot = (control & 0x08) != 0;
        if ((control & 0x10) != 0) {
            // A force load copies the latch even if the timer keeps running.
            value = latch;
        }
        started = (control & 0x01) != 0;
        if (started) {
            // Restarting with value 200 at cycle 1000 schedules the underflow at 1200.
            underflowTime = now + value;
        }
    }

    public final int stateHash() {
        return Arrays.hashCode(new Object[]{started, oneShot, underflowTime, value, latch});
    }

    /**
     * Reads in the same order as writeState; both methods must change together.
     */
    @Override
    public final void readState(DataInputStream in) throws IOException {
        started = in.readBoolean();
        oneShot = in.readBoolean();
        underflowTime = in.readLong();
        value = in.readInt();
        latch = in.readInt();
    }

    @Override
    public final void writeState(DataOutputStream out) throws IOException {
        out.writeBoolean(started);
        out.writeBoolean(oneShot);
        out.writeLong(underflowTime);
        out.writeInt(value);
        out.writeInt(latch);
    }
}
