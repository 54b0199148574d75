/*
 * Advances one drive's CPU and both of its VIAs up to a target cycle of the computer, and forwards
 * bus events to VIA1. tick runs instructions while the drive is awake. Once the drive falls
 * asleep, its clock jumps straight to the target and the timers are brought up to that cycle.
 * processEvent wakes a sleeping drive before it hands over the event, so the next tick runs
 * instructions again.
 */
package unnamed;

/**
 * Runs the drive's own CPU ({@link FloppyBusMemory}) on its firmware, with the VIA timers going
 * along, and passes the bus events to VIA1. A drive that passed its idle loop sleeps: the rest of
 * the time up to the computer's cycle goes by at once, and the bus wakes it.
 */
public final class StandardEmulationHandler extends IecBusDevice {

    /**
     * @param controller the drive whose CPU runs, the same drive as busDevice.
     * @param busDevice  the drive on the bus.
     */
    public StandardEmulationHandler(FloppyDrive controller, FloppyDrive busDevice) {
        super(busDevice);
    }

    /** The firmware keeps its own channels, so there is nothing to set up. */
    @Override
    public final void initChannels() {
    }

    @Override
    public final void tick(long cycle) {
        final FloppyDrive drive = this.drive;
        final Cpu cpu = drive.cpu;
        final Via[] vias = drive.vias;
        // Marked awake before the loop; stepping the CPU can clear the flag, and that ends the
        // loop early.
        drive.awake = true;
        while (drive.awake && cpu.cycles < cycle) {
            cpu.step();
            // Both VIAs are brought up to the CPU's cycle after every instruction, so their timers
            // and interrupt flags keep pace with each step.
            vias[0].advance(cpu.cycles);
            vias[1].advance(cpu.cycles);
        }
        if (drive.awake) {
            // Still busy: runs again at the computer's next step.
            drive.wakeCycle = cpu.cycles;
        } else if (cycle != Long.MAX_VALUE) {
            // Jumps the sleeping drive's clock forward, never back: at cycle 5000 with a target of
            // 4990 it stays at 5000.
            cpu.cycles = Math.max(cpu.cycles, cycle);
            vias[0].advance(cpu.cycles);
            vias[1].advance(cpu.cycles);
            // Sleeping after a recent access (sleep keeps wakeCycle then): its timers are served
            // every 1000 cycles, like the computer's check of its drives.
            if (drive.wakeCycle != Long.MAX_VALUE) {
                drive.wakeCycle = cycle + 1000;
            }
        }
    }

    @Override
    public final void processEvent(Object source, Object event) {
        if (!drive.awake) {
            drive.wakeUp();
            drive.awake = true;
        }
        ((EventHandler) drive.vias[0]).onEvent(source, event);
    }
}
