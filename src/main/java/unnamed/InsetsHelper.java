/*
 * Wraps ViewCompat's insets listener so callers work with WindowInsetsState.
 */
package unnamed;

import android.view.View;

import androidx.core.view.ViewCompat;

/**
 * View helpers: window insets listeners and generated view ids.
 */
public final class InsetsHelper {
    private InsetsHelper() {
    }

    public interface Listener {
        WindowInsetsState onApplyInsets(View v, WindowInsetsState insets);
    }

    public static void setOnApplyInsetsListener(View view, Listener listener) {
        // Whatever state the listener returns is unwrapped through its insets field and handed
        // back to the framework.
        ViewCompat.setOnApplyWindowInsetsListener(view,
            (v, insets) -> listener.onApplyInsets(v, new WindowInsetsState(insets)).insets);
    }

    public static int generateViewId() {
        return View.generateViewId();
    }
}
