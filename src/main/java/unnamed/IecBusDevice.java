/*
 * Abstract base for the ways a drive takes part in the serial bus: subclasses set up channels,
 * advance the drive to the computer's cycle and react to line changes, all against the drive given
 * at construction.
 */
package unnamed;

/**
 * How a drive takes part in the serial bus: {@link IecBusHandler} answers the bus protocol
 * itself, {@link StandardEmulationHandler} runs the drive's CPU and firmware.
 */
public abstract class IecBusDevice {
    /**
     * Fixed at construction; every method acts on this drive.
     */
    public final FloppyDrive drive;

    public IecBusDevice(FloppyDrive drive) {
        this.drive = drive;
    }

    /** Sets up the drive's channels (secondary addresses) afresh. */
    public abstract void initChannels();

    /**
     * Brings the drive up to the computer's cycle and sets the drive's {@code wakeCycle}, the next
     * cycle it needs to be called at.
     */
    public abstract void tick(long cycle);

    /** Handles an event of the bus (the source) after the computer changed a line. */
    public abstract void processEvent(Object source, Object event);
}
