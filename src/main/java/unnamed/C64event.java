/*
 * Lists the events the machine itself raises; at present only new performance measurements.
 */
package unnamed;

/**
 * Events fired by the C64 machine itself.
 */
public enum C64event {
    NEW_PERFORMANCE_MEASUREMENT
}
