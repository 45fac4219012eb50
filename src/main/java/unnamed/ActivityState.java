package unnamed;

import android.app.Activity;

/**
 * Whether an activity can still show something: it exists and is neither finishing nor destroyed.
 */
public final class ActivityState {
    private ActivityState() {
    }

    public static boolean isActive(Activity activity) {
        return !ActivityStateChecker.isReleased(activity);
    }
}
