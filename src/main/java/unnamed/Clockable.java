package unnamed;

/**
 * Marks an emulator part that is driven by the machine's cycle counter.
 */
public interface Clockable {
}
