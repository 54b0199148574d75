/*
 * Declares the state hash an emulator part exposes for checking restored snapshots.
 */
package unnamed;

/**
 * An emulator part that gives a hash of its state, compared after a snapshot is read back.
 */
public interface Checksummable {
    int stateHash();
}
