package unnamed;

import android.content.SharedPreferences;

import com.solnofen.fxtrade.config.PlatformType;

/**
 * The platform (trade or practice) chosen for the signed-in user, kept in the application
 * preferences; {@link #reload()} reads it again after another screen changed it.
 */
public class AppSettings {
    static final String KEY_PLATFORM_TYPE = "PLATFORM_TYPE";
    static final String KEY_PLATFORM_USER = "PLATFORM_USER";

    private final SharedPreferences prefs;
    private String accountIdentifier;
    private PlatformType platformType;

    public AppSettings(SharedPreferences prefs, String accountIdentifier) {
        this.prefs = prefs;
        this.accountIdentifier = accountIdentifier;
        reload();
    }

    public boolean isTradeMode() {
        return platformType == PlatformType.TRADE;
    }

    public void setPlatformAccount(PlatformType type, String accountIdentifier) {
        this.platformType = type;
        this.accountIdentifier = accountIdentifier;
        prefs.edit().putString(KEY_PLATFORM_TYPE, type.name()).putString(KEY_PLATFORM_USER, accountIdentifier).apply();
    }

    public void reload() {
        this.accountIdentifier = prefs.getString(KEY_PLATFORM_USER, accountIdentifier);
        this.platformType = PlatformType.valueOf(prefs.getString(KEY_PLATFORM_TYPE, PlatformType.PRACTICE.name()));
    }
}
