package unnamed;

import android.content.Context;

import com.google.firebase.FirebaseApp;

/**
 * Crash reporting at start: the Firebase app that crash reports go through.
 */
public final class CrashConfig {
    private CrashConfig() {
    }

    public static void init(Context context) {
        FirebaseApp.initializeApp(context);
    }
}
