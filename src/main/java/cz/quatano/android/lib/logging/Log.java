package cz.quatano.android.lib.logging;

/**
 * Simple logging wrapper.
 *
 */
public final class Log {

    /**
     * Used for general informative message logging. Logging is determined by {@link #loggingEnabled}.
     */
    public static void i(String... messages) {
        if (!loggingEnabled) {
            return;
        }
        for (String message : messages) {
            android.util.Log.i(TAG, message);
        }
    }

    /**
     * Used for logging exceptions.
     */
    public static void e(String message) {
        if (!loggingEnabled) {
            return;
        }
        android.util.Log.e(TAG, message);
    }

    private static final String TAG = "Log";

    /**
     * Both methods return at once when this is false. Nothing in this class ever changes it.
     */
    private static boolean loggingEnabled = true;
}
