package unnamed;

import android.app.Activity;

/**
 * The activity an injection base stands for: the base is the activity itself.
 */
public final class ActivityUnwrapper {
    private ActivityUnwrapper() {
    }

    public static Activity unwrap(Activity activity) {
        return activity;
    }
}
