/*
 * Static pass-throughs to ContextCompat, so callers get colours, drawables, receiver registration
 * and system services with ContextCompat's handling of older API levels.
 */
package unnamed;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.Drawable;

import androidx.core.content.ContextCompat;

/**
 * Colours and drawables read from resource ids.
 */
public final class ContextColors {
    private ContextColors() {
    }

    public static int getColor(Context context, int colorRes) {
        // On newer API levels the colour is resolved against the context's theme.
        return ContextCompat.getColor(context, colorRes);
    }

    public static Drawable getDrawable(Context context, int drawableRes) {
        return ContextCompat.getDrawable(context, drawableRes);
    }

    /** Registers a receiver with the export flags ContextCompat takes (4 = RECEIVER_NOT_EXPORTED). */
    public static Intent registerReceiver(Context context, BroadcastReceiver receiver, IntentFilter filter, int flags) {
        // Returns the sticky intent that matches the filter, if there is one, or null otherwise.
        return ContextCompat.registerReceiver(context, receiver, filter, flags);
    }

    public static <T> T getSystemService(Context context, Class<T> serviceClass) {
        // Null when no system service is known for the class.
        return ContextCompat.getSystemService(context, serviceClass);
    }
}
