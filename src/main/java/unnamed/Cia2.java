/*
 * Second CIA: reads and writes go through Cia, with port A also wired to the serial bus, and its
 * interrupts raised and released on the CPU's NMI line.
 */
package unnamed;

/**
 * CIA2 at $DD00: port A bits 0-1 select the video chip's 16K bank, bits 3-5 drive the serial bus
 * lines ATN, CLK and DATA (a 1 pulls the line low) and bits 6-7 read CLK and DATA back. Its
 * interrupts go to the CPU's NMI line.
 */
public final class Cia2 extends Cia {
    public Cia2(C64Machine machine) {
        super(machine, 0xDD00);
    }

    @Override
    public final int readRegister(int address) {
        int value = super.readRegister(address);
        if (address == 0 && machine.iecBus != null) {
            // An asserted (low) line reads 0.
            value |= 0xC0;
            if (machine.iecBus.isSet(2)) {
                value &= ~0x40;
            }
            if (machine.iecBus.isSet(3)) {
                value &= ~0x80;
            }
        }
        return value;
    }

    @Override
    public final void writeRegister(int address, int value) {
        super.writeRegister(address, value);
        if (address == 0 || address == 2) {
            int out = registers[0] & registers[2];
            IecBus bus = machine.iecBus;
            if (bus != null) {
                bus.writeBit(machine, 1, (out & 0x08) != 0);
                bus.writeBit(machine, 2, (out & 0x10) != 0);
                bus.writeBit(machine, 3, (out & 0x20) != 0);
            }
            changed = true;
            notifyObservers(Integer.valueOf(0xDD00));
        }
    }

    @Override
    public final void raiseInterrupt() {
        cpu.setNmi(this, true);
    }

    @Override
    public final void releaseInterrupt() {
        cpu.setNmi(this, false);
    }
}
