/*
 * Static reads and writes on one private SharedPreferences file: the stored session string, and
 * per identifier and platform type a flag for the accepted risk warning. Every method opens the
 * file through prefs, so all of them share the same file.
 */
package unnamed;

import android.content.Context;
import android.content.SharedPreferences;

import com.solnofen.fxtrade.config.PlatformType;

/**
 * What the single sign-on keeps between runs: the stored SSO session, and per user and platform
 * whether the risk warning was accepted.
 */
public final class SsoPreferences {
    static final String PREFS = "sso_preferences";
    static final String KEY_SESSION = "session";

    private SsoPreferences() {
    }

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    /**
     * Null when no session has been stored.
     */
    public static String getSession(Context context) {
        return prefs(context).getString(KEY_SESSION, null);
    }

    /**
     * Identifier and platform type both go into the key, so for identifier u1 the key is
     * risk_warning_u1_ followed by the type's enum name.
     */
    private static String riskWarningKey(String identifier, PlatformType type) {
        return "risk_warning_" + identifier + "_" + type.name();
    }

    /**
     * apply writes to disk in the background, but a read right after already sees true.
     */
    public static void markRiskWarningAccepted(Context context, String identifier, PlatformType type) {
        prefs(context).edit().putBoolean(riskWarningKey(identifier, type), true).apply();
    }

    /**
     * False until markRiskWarningAccepted has run for this identifier and type.
     */
    public static boolean isRiskWarningAccepted(Context context, String identifier, PlatformType type) {
        return prefs(context).getBoolean(riskWarningKey(identifier, type), false);
    }
}
