/*
 * Names the two kinds of bus change the computer can signal to devices on the bus.
 */
package unnamed;

/**
 * Events fired by the serial bus {@link IecBus} when the computer changes its lines: ATN was
 * asserted, or another of its lines changed.
 */
public enum SignalEvent {
    ATN, CONTROLLER_FLAG_MODIFIED
}
