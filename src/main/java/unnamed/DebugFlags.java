package unnamed;

/**
 * Process-wide debug switches: a debug build, and the debug logging that the remote feature flag
 * "debugLoggingEnabled" turns on.
 */
public final class DebugFlags {
    private static volatile boolean debug;
    private static volatile boolean loggingEnabled;

    private DebugFlags() {
    }

    public static void setDebug(boolean value) {
        debug = value;
    }

    public static boolean isDebug() {
        return debug;
    }

    public static void setLoggingEnabled(boolean value) {
        loggingEnabled = value;
    }

    public static boolean isLoggingEnabled() {
        return loggingEnabled;
    }
}
