package unnamed;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The user's choice about analytics, kept in the app's own preferences file. The stored value is the
 * label of the toggle's next action as the settings screen hands it over: while analytics are on the
 * toggle offers "off", so the user has opted out when it offers "on".
 */
public final class AnalyticsConsent {
    private static final String FILE = "analytics_consent";
    private static final String KEY = "analytics_toggle";

    private AnalyticsConsent() {
    }

    public static void save(Context context, String toggle) {
        prefs(context).edit().putString(KEY, toggle).apply();
    }

    public static boolean isOptedOut(Context context) {
        String on = context.getString(com.solnofen.fxtrade.R.string.dev_analytics_toggle_on);
        return on.equals(prefs(context).getString(KEY, null));
    }

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(FILE, Context.MODE_PRIVATE);
    }
}
