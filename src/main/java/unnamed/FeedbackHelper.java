package unnamed;

import android.content.Context;

/**
 * Counts what the feedback (rate the app) prompt looks at: each completed sign-in or account
 * switch is one session.
 */
public final class FeedbackHelper {
    static final String PREFS = "feedback";
    static final String KEY_SESSIONS = "sessions";

    private FeedbackHelper() {
    }

    public static void update(Context context) {
        android.content.SharedPreferences prefs = context.getSharedPreferences(PREFS, 0);
        prefs.edit().putInt(KEY_SESSIONS, prefs.getInt(KEY_SESSIONS, 0) + 1).apply();
    }
}
