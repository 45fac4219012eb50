package unnamed;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Counts what the feedback (rate the app) prompt looks at: each completed sign-in or account
 * switch is one session, each filled market order one trade; the time the app last went to the
 * background is kept too.
 */
public final class FeedbackHelper {
    static final String PREFS = "feedback";
    static final String KEY_SESSIONS = "sessions";
    static final String KEY_TRADES = "trades";
    static final String KEY_LAST_PAUSE = "last_pause";

    private FeedbackHelper() {
    }

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    public static void update(Context context) {
        SharedPreferences prefs = prefs(context);
        prefs.edit().putInt(KEY_SESSIONS, prefs.getInt(KEY_SESSIONS, 0) + 1).apply();
    }

    public static void registerTrade(Context context) {
        SharedPreferences prefs = prefs(context);
        prefs.edit().putInt(KEY_TRADES, prefs.getInt(KEY_TRADES, 0) + 1).apply();
    }

    public static void onPause(Context context) {
        prefs(context).edit().putLong(KEY_LAST_PAUSE, System.currentTimeMillis()).apply();
    }
}
