/*
 * Turns command-line flags into c64.* system properties and then runs ScreenCapture through JUnit
 * in the same JVM, where the test reads those properties back. Failure traces go to stderr. The
 * process exits with 0 on success, 1 on a failed run and 2 on an unknown flag.
 */
package de.peldatec.c64.android;

import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.notification.Failure;

/**
 * Starts the app under Robolectric, lets the C64 run and writes a PNG of its screen:
 * {@code --seconds N} (default 5), {@code --attach IMAGE} (a .d64/.t64/.prg/.p00 file for drive 8),
 * {@code --type TEXT} (typed after half the time; "\n" is ENTER),
 * {@code --out FILE} (default target/screen.png), {@code --log} (Android log to stdout).
 */
public final class Launcher {
    public static void main(final String[] args) {
        for (int i = 0; i < args.length; i++) {
            switch (args[i]) {
                case "--seconds":
                    // Each value flag takes the next argument with ++i, so the loop skips that
                    // argument on its next pass.
                    System.setProperty("c64.seconds", args[++i]);
                    break;
                case "--type":
                    System.setProperty("c64.type", args[++i]);
                    break;
                case "--attach":
                    System.setProperty("c64.attach", args[++i]);
                    break;
                case "--out":
                    System.setProperty("c64.out", args[++i]);
                    break;
                case "--log":
                    System.setProperty("c64.log", "true");
                    break;
                default:
                    System.err.println("unknown argument " + args[i]);
                    System.exit(2);
            }
        }
        // Set before runClasses so that it is already in place when the Robolectric runner starts.
        System.setProperty("robolectric.usePreinstrumentedJars", "false");
        final Result result = JUnitCore.runClasses(ScreenCapture.class);
        for (final Failure failure : result.getFailures()) {
            System.err.println(failure.getTrace());
        }
        // the emulation threads do not end by themselves
        System.exit(result.wasSuccessful() ? 0 : 1);
    }
}
