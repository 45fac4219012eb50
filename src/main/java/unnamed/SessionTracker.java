package unnamed;

import android.app.Activity;

/**
 * Reports that a session with the given screen started or resumed.
 */
public class SessionTracker {
    private final Activity activity;

    public SessionTracker(Activity activity) {
        this.activity = activity;
    }

    public void start() {
        Analytics.getInstance().trackScreen(activity);
    }
}
