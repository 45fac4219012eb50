package unnamed;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Where the charts keep their settings: per platform code ("T" trade, "P" practice, the code the
 * stored accounts and quote lists use too).
 */
public class ChartDataSource {
    static final String PREFS = "chart_settings";
    static final String KEY_PLATFORM = "platform";

    private final SharedPreferences prefs;

    public ChartDataSource(AppContainer app, Context context) {
        this.prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    public static String getPlatformName(boolean tradePlatform) {
        return tradePlatform ? "T" : "P";
    }

    /** Selects the platform whose chart settings are read from now on. */
    public void configure(AppContainer app, int platformId) {
        prefs.edit().putInt(KEY_PLATFORM, platformId).apply();
    }
}
