package unnamed;

import android.content.Context;

import com.facebook.soloader.SoLoader;

/**
 * Makes sure React Native's native loader is ready before a React host is asked for.
 */
public final class ReactBridge {
    private ReactBridge() {
    }

    public static void prepare(Context context) {
        if (!SoLoader.isInitialized()) {
            SoLoader.init(context, false);
        }
    }
}
