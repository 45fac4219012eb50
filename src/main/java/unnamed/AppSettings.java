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
    static final String KEY_LOGIN_FREQUENCY = "LOGIN_FREQUENCY";
    static final String KEY_LAST_SESSION_TIME = "LAST_SESSION_TIME";

    private final SharedPreferences prefs;
    private String accountIdentifier;
    private PlatformType platformType;
    private SharedPreferences.Editor pending;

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

    /** Sessions counted since the last long lapse (the session-resume tracking). */
    public int getLoginFrequency() {
        return prefs.getInt(KEY_LOGIN_FREQUENCY, 0);
    }

    /** When the app last went to the background (epoch milliseconds, 0 if never). */
    public long getLastSessionTime() {
        return prefs.getLong(KEY_LAST_SESSION_TIME, 0L);
    }

    public AppSettings setLoginFrequency(int frequency) {
        editor().putInt(KEY_LOGIN_FREQUENCY, frequency);
        return this;
    }

    public AppSettings setLastSessionTime(long time) {
        editor().putLong(KEY_LAST_SESSION_TIME, time);
        return this;
    }

    /** Writes the values set since the last save. */
    public void save() {
        if (pending != null) {
            pending.apply();
            pending = null;
        }
    }

    private SharedPreferences.Editor editor() {
        if (pending == null) {
            pending = prefs.edit();
        }
        return pending;
    }
}
