/*
 * Sends emulator messages to one shared, replaceable listener, with the standard error stream as
 * the fallback.
 */
package unnamed;

/**
 * Reports an error or warning of the emulator to the user: to {@link #listener} when the app has
 * set one (it gets the message as the event), else to the standard error stream.
 */
public final class ErrorHandler {
    public static EventHandler listener;

    public static void report(String message) {
        // The field is read once into a local, so clearing it between the null check and the call
        // cannot lead to a NullPointerException.
        EventHandler target = listener;
        if (target != null) {
            // The listener receives the ErrorHandler class itself as the source, not an instance.
            target.onEvent(ErrorHandler.class, message);
        } else {
            System.err.println(message);
        }
    }
}
