/*
 * Holds the counters and timestamps that the machine's limiter uses to pace emulated cycles
 * against real time.
 */
package unnamed;

/**
 * State of the speed limiter that holds the C64 at 985248 cycles per second; the algorithm runs
 * in {@link C64Machine#onEvent}.
 */
public final class SpeedLimiter extends Component {
    public final Cpu cpu;
    /**
     * Starts true, so limiting is active until something switches it off.
     */
    public boolean enabled = true;
    public long startNanos;
    public long startCycles;
    public long measureStartCycles;
    public long nextMeasurementNanos;
    public int performance;
    public int throttle;

    public SpeedLimiter(Cpu cpu) {
        this.cpu = cpu;
    }
}
