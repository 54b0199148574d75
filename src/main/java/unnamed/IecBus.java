/*
 * Keeps one BusSlot of line flags per device, found by device object in slotsByDevice. writeBit
 * updates a slot and, for the computer's slot only, marks the component changed and notifies
 * observers. isSet combines all slots to give the line level. The saved state is the slot count
 * followed by three booleans per slot, in slot order.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * The serial (IEC) bus between the C64 and its drives. Each device drives its own outputs, kept
 * in its {@link BusSlot}; a line is low (asserted) while any device asserts it. Changes the
 * computer makes are sent to the observers: {@link SignalEvent#ATN} when it asserts ATN,
 * {@link SignalEvent#CONTROLLER_FLAG_MODIFIED} for any other change. Lines: 1 ATN, 2 CLK, 3 DATA.
 */
public final class IecBus extends Component implements Persistable {
    public final C64Machine machine;

    /** The outputs of every device on the bus, the computer's first. */
    public final ArrayList slots = new ArrayList();

    /**
     * Maps each device object to its slot; a device missing here has no effect on the bus.
     */
    public final HashMap slotsByDevice = new HashMap();

    /** The computer's own outputs. */
    public final BusSlot computerSlot = new BusSlot();

    public IecBus(C64Machine machine) {
        this.machine = machine;
        slots.add(computerSlot);
        slotsByDevice.put(machine, computerSlot);
    }

    /**
     * Sets one output of a device; devices without a slot are not on the bus and are ignored.
     */
    public void writeBit(Object device, int line, boolean asserted) {
        BusSlot slot = (BusSlot) slotsByDevice.get(device);
        // Writing the value already held returns early, so observers are told only about real
        // changes.
        if (slot == null || slot.lines[line] == asserted) {
            return;
        }
        slot.lines[line] = asserted;
        slot.lineBits ^= 1 << (line - 1);
        if (slot == computerSlot) {
            changed = true;
            notifyObservers(line == 1 && asserted ? SignalEvent.ATN : SignalEvent.CONTROLLER_FLAG_MODIFIED);
        }
    }

    /** Tells whether the device itself asserts the line. */
    public boolean readBit(Object device, int line) {
        BusSlot slot = (BusSlot) slotsByDevice.get(device);
        // Only this device's own output is read, not the combined line level that isSet gives.
        return slot != null && slot.lines[line];
    }

    /** Tells whether some device asserts the line. */
    public boolean isSet(int line) {
        for (Object slot : slots) {
            if (((BusSlot) slot).lines[line]) {
                return true;
            }
        }
        return false;
    }

    @Override
    public void readState(DataInputStream in) throws IOException {
        int count = in.readInt();
        for (int i = 0; i < count; i++) {
            // Saved slots beyond those present are read into a throwaway slot so the stream stays
            // aligned; slots the stream lacks keep their current state.
            BusSlot slot = i < slots.size() ? (BusSlot) slots.get(i) : new BusSlot();
            slot.lineBits = 0;
            for (int line = 1; line <= 3; line++) {
                slot.lines[line] = in.readBoolean();
                // Rebuilds lineBits from the flags: with only DATA asserted it becomes 4.
                slot.lineBits |= slot.lines[line] ? 1 << (line - 1) : 0;
            }
        }
    }

    @Override
    public void writeState(DataOutputStream out) throws IOException {
        // Lines are indexed 1 to 3, so each slot's lines array needs at least four entries.
        out.writeInt(slots.size());
        for (Object slot : slots) {
            for (int line = 1; line <= 3; line++) {
                out.writeBoolean(((BusSlot) slot).lines[line]);
            }
        }
    }
}
