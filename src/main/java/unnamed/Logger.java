/*
 * Prints messages at or above minLevel to standard output, with the level in brackets.
 */
package unnamed;

/**
 * The machine's message log. Level 1 is information and 4 an error; messages below
 * {@link #minLevel} are dropped.
 */
public final class Logger {
    /**
     * The default of 2 drops level-1 information: log("x", 1) prints nothing, log("x", 2) prints
     * "[2] x".
     */
    public int minLevel = 2;

    public final void log(String message, int level) {
        if (level >= minLevel) {
            System.out.println("[" + level + "] " + message);
        }
    }
}
