/*
 * Emulates one VIA of a drive in a 16-entry register array, with its timers counted down lazily.
 * advance subtracts the cycles since its last call from timer 1 and timer 2, sets their interrupt
 * flags on underflow and recomputes the CPU's interrupt line. Register reads and writes clear the
 * flags that an access acknowledges and then recompute the line, so updateInterrupt must follow
 * every change to registers 13 or 14. The state is saved for snapshots with a hash after it.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Arrays;

/**
 * A 6522 VIA of the 1541 drive: two ports with their direction registers, timers 1 and 2, and the
 * interrupt flag and enable registers (13 and 14), which drive the drive CPU's IRQ line.
 */
abstract public class Via implements Persistable, Checksummable
{
    public final FloppyDrive drive;
    public final Cpu cpu;
    /**
     * Layout as the code uses it: 4-5 timer 1 counter, 6-7 its latch, 8-9 timer 2 counter, 11
     * control bits read by advance, 13 interrupt flags, 14 interrupt enable.
     */
    public final int[] registers;
    public long cycleCount;
    /**
     * Cycle up to which the timers have been counted; advance measures from here.
     */
    public long lastTimestamp;

    public Via(final FloppyDrive drive) {
        this.cycleCount = 0L;
        this.lastTimestamp = 0L;
        this.registers = new int[16];
        this.drive = drive;
        this.cpu = drive.cpu;
    }

    @Override
    public void readState(final DataInputStream in) throws IOException {
        this.lastTimestamp = in.readLong();
        this.cycleCount = in.readLong();
        StreamUtil.readInts(in, this.registers);
        // The hash is always written, so it is always read to keep the stream aligned
        final int storedHash = in.readInt();
        // Compared only when debugLevel is at least 3; a mismatch is printed, not thrown.
        if (C64Machine.debugLevel >= 3 && storedHash != this.stateHash()) {
            System.out.println(this.getClass().getSimpleName() + " has a different hashcode after deserialization");
        }
    }

    @Override
    public void writeState(final DataOutputStream out) throws IOException {
        out.writeLong(this.lastTimestamp);
        out.writeLong(this.cycleCount);
        StreamUtil.writeInts(out, this.registers);
        out.writeInt(this.stateHash());
    }

    public final int stateHash() {
        // Covers both counters and all 16 registers.
        return Arrays.hashCode(new Object[] { this.cycleCount, this.lastTimestamp }) ^ Arrays.hashCode(this.registers);
    }

    // Raises the interrupt line while any flagged interrupt is also enabled
    public final void updateInterrupt() {
        if ((this.registers[13] & this.registers[14]) != 0x0) {
            this.cpu.setInterrupt(this, true);
        }
        else {
            this.cpu.setInterrupt(this, false);
        }
    }

    /**
     * Reading a port clears that port's interrupt flags, and reading the timer 1 low byte, the
     * timer 2 low byte or register 10 clears their flag too.
     */
    public int readRegister(final int index) {
        switch (index) {
            case 0: {
                registers[13] &= 0xE7;
                this.updateInterrupt();
                // Input bits (clear in register 2) read as 1, because the complement of the
                // direction register is ORed in.
                return registers[index] | ~registers[2];
            }
            case 1: {
                registers[13] &= 0xFC;
                this.updateInterrupt();
                return registers[index] | ~registers[3];
            }
            case 4: {
                registers[13] &= 0xBF;
                this.updateInterrupt();
                return registers[index];
            }
            case 8: {
                registers[13] &= 0xDF;
                this.updateInterrupt();
                return registers[index];
            }
            case 10: {
                registers[13] &= 0xFB;
                this.updateInterrupt();
                return registers[index];
            }
            case 13: {
                final int flags = this.registers[13];
                // Bit 7 is set whenever a flagged interrupt is also enabled: flags 0x40 with
                // enable 0x40 read 0xC0.
                return flags | (((this.registers[14] & flags) != 0x0) ? 128 : 0);
            }
            case 14: {
                // Bit 7 always reads as 1.
                return this.registers[14] | 0x80;
            }
            case 15: {
                // Returns register 1's value without the flag clearing or direction masking of a
                // read at index 1.
                return this.registers[1];
            }
            default: {
                return this.registers[index];
            }
        }
    }

    public void reset(final C64Machine c64) {
        // Both counters start at the computer CPU's cycle, so the first advance counts from there.
        this.cycleCount = (this.lastTimestamp = c64.cpu.cycles);
    }

    public final void advance(final long cycle) {
        // Cycles since the last advance, cast to int.
        final int elapsed = (int)(cycle - this.lastTimestamp);
        int timer1 = registers[4] + (registers[5] << 8) - elapsed;
        // Underflow example: counter 10 with 25 cycles elapsed gives -15. With bit 0x40 of
        // register 11 set, latch 100 brings it to 85. Without it, -15 & 0xFFFF leaves 65521.
        if (timer1 <= 0) {
            if ((registers[11] & 0x40) != 0x0) {
                timer1 += registers[6] + (registers[7] << 8);
            }
            // The flag is set on every underflow, reload or not.
            registers[13] |= 0x40;
            this.updateInterrupt();
            timer1 &= 0xFFFF;
        }
        registers[4] = (timer1 & 0xFF);
        registers[5] = timer1 >> 8;
        // Timer 2 counts only while bit 0x20 of register 11 is clear.
        if ((registers[11] & 0x20) == 0x0) {
            int timer2 = registers[8] + (registers[9] << 8) - elapsed;
            if (timer2 <= 0) {
                registers[13] |= 0x20;
                this.updateInterrupt();
                timer2 &= 0xFFFF;
            }
            registers[8] = (timer2 & 0xFF);
            registers[9] = timer2 >> 8;
        }
        this.cycleCount += 20L;
        // Updated last, since the next call measures its elapsed cycles from this value.
        this.lastTimestamp = cycle;
    }

    public void writeRegister(final int index, final int value) {
        switch (index) {
            default: {
                this.registers[index] = value;
                return;
            }
            case 0: {
                registers[13] &= 0xE7;
                // Keeps input bits and takes output bits from value: old 0xF0, direction 0x0F and
                // value 0x33 give 0xF3.
                registers[index] = (registers[index] & ~registers[2] | value & registers[2]);
                this.updateInterrupt();
                return;
            }
            case 1: {
                registers[13] &= 0xFC;
                registers[index] = (registers[index] & ~registers[3] | value & registers[3]);
                this.updateInterrupt();
                return;
            }
            case 4: {
                // The low byte goes only to the latch; the counter changes only when the high byte
                // is written.
                this.registers[6] = value;
                return;
            }
            case 5: {
                // Writing the high byte sets both the latch and counter high bytes, copies the
                // latch low byte into the counter, and clears the timer 1 flag.
                this.registers[7] = value;
                this.registers[index] = value;
                this.registers[4] = this.registers[6];
                this.registers[13] &= 0xBF;
                this.updateInterrupt();
                return;
            }
            case 9: {
                // Writing timer 2's high byte clears its flag; the low byte at index 8 is stored
                // directly by the default case.
                this.registers[index] = value;
                this.registers[13] &= 0xDF;
                this.updateInterrupt();
                return;
            }
            case 10: {
                this.registers[index] = value;
                this.registers[13] &= 0xFB;
                this.updateInterrupt();
                return;
            }
            case 13: {
                // Each 1 bit in value clears that flag; 0 bits leave flags as they are.
                registers[index] &= ~value;
                this.updateInterrupt();
                return;
            }
            case 14: {
                // Bit 7 chooses set or clear: 0x82 enables bit 1, and 0x02 disables it.
                if (value >= 128) {
                    registers[index] |= (value & 0x7F);
                }
                else {
                    registers[index] &= ~value;
                }
                this.updateInterrupt();
                return;
            }
            case 15: {
                // Goes straight to register 1, without the direction masking and flag clearing of
                // a write at index 1.
                this.registers[1] = value;
                return;
            }
        }
    }
}
