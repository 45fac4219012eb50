package unnamed;

import android.os.StrictMode;

/**
 * Debug-build checks at start: StrictMode logs disk and network access on the main thread. Does
 * nothing unless {@link DebugFlags#isDebug()}.
 */
public final class DebugSetup {
    private DebugSetup() {
    }

    public static void init() {
        if (!DebugFlags.isDebug()) {
            return;
        }
        StrictMode.setThreadPolicy(new StrictMode.ThreadPolicy.Builder().detectAll().penaltyLog().build());
    }
}
