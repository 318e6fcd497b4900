package cz.quatano.android.lib.logging;

/**
 * Simple logging wrapper.
 *
 */
public final class Log {

    /**
     * Used for general informative message logging. Logging is determined by {@link #loggingEnabled}.
     */
    public static void info() {
        if (!loggingEnabled) {
            return;
        }
    }

    /**
     * Used for logging exceptions.
     */
    public static void error() {
        if (!loggingEnabled) {
            return;
        }
    }

    /**
     * Both methods return at once when this is false. Nothing in this class ever changes it.
     */
    private static boolean loggingEnabled = true;
}
