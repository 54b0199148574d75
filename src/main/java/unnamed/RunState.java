/*
 * Three run-state values, paused, resumed and stopped, which listeners compare by identity.
 */
package unnamed;

/**
 * Run-state events fired by a {@link Computer}.
 */
public enum RunState {
    PAUSED, RESUMED, STOPPED
}
