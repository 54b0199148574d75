/*
 * Two percentages from the speed limiter; toString renders them as, for example, "Performance
 * 100%, throttle 40%".
 */
package unnamed;

/**
 * One reading of the speed limiter: emulation speed and time spent sleeping, in percent.
 */
public final class PerformanceMeasurement {
    public int performance;
    public int throttle;

    @Override
    public final String toString() {
        return "Performance " + performance + "%, throttle " + throttle + "%";
    }
}
