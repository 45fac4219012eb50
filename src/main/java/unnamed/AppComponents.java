package unnamed;

import android.content.Context;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;

import com.solnofen.fxtrade.login.lib.backend.NetworkStateBroadcastReceiver;

import java.util.List;

/**
 * The application's long-lived parts made at start: the platform selection, the network state
 * receiver with its filter, the account the app last made active on the current platform, and the
 * screen the phone screen left last (setPushToken writes it, getAccountSecret reads it back).
 */
public class AppComponents {
    static final String KEY_LAST_SCREEN = "LAST_SCREEN";

    public final Platforms platforms;
    public final IntentFilter networkFilter = new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION);
    public final NetworkStateBroadcastReceiver networkReceiver = new NetworkStateBroadcastReceiver();
    private final SharedPreferences prefs;

    public AppComponents(Context context, AppCallbacks callbacks) {
        this.prefs = context.getSharedPreferences("FXTrade_Preferences", 0);
        this.platforms = new Platforms(prefs);
    }

    /** The account last made active on the current platform (AccountPreferences.LastAccount's record). */
    public String getAccountKey() {
        return prefs.getString(AccountPreferences.LastAccount.KEY_PREFIX + platforms.getCurrentPlatform().getPreferencesKey(), null);
    }

    public String getAccountSecret() {
        return prefs.getString(KEY_LAST_SCREEN, null);
    }

    public void setPushToken(String token) {
        prefs.edit().putString(KEY_LAST_SCREEN, token).apply();
    }

    /**
     * The selected platform: an index into PlatformConfig's list, kept under
     * ACTIVE_ACCOUNT_INDEX_KEY (where MainApplication.swapClients writes it too), and the signed-in
     * user's identifier.
     */
    public static class Platforms {
        static final String KEY_INDEX = "ACTIVE_ACCOUNT_INDEX_KEY";
        static final String KEY_ACTIVE_USER = "ACTIVE_USER";
        static final String KEY_PLATFORM_LOCK = "PLATFORM_LOCK";

        private final SharedPreferences prefs;
        private volatile SystemInfo systemInfo;

        Platforms(SharedPreferences prefs) {
            this.prefs = prefs;
        }

        public String getAccountIdentifier() {
            return prefs.getString(KEY_ACTIVE_USER, "");
        }

        public int getCurrentIndex() {
            return prefs.getInt(KEY_INDEX, 0);
        }

        public void setCurrentIndex(int index) {
            prefs.edit().putInt(KEY_INDEX, index).apply();
        }

        public Platform getCurrentPlatform() {
            return PlatformConfig.getInstance().getPlatforms().get(getCurrentIndex());
        }

        /** The other platform of the pair: live's is the one before it, practice's the one after. */
        public Platform getAlternatePlatform() {
            List<Platform> platforms = PlatformConfig.getInstance().getPlatforms();
            int i = getCurrentIndex();
            return platforms.get(platforms.get(i).isLive() ? i - 1 : i + 1);
        }

        public int getPlatformId() {
            return getCurrentPlatform().getId();
        }

        public SystemInfo getSystemInfo() {
            return systemInfo;
        }

        public void setSystemInfo(SystemInfo systemInfo) {
            this.systemInfo = systemInfo;
        }

        public void togglePlatformLock() {
            prefs.edit().putBoolean(KEY_PLATFORM_LOCK, !prefs.getBoolean(KEY_PLATFORM_LOCK, false)).apply();
        }

        /** Developer mode: on after the settings' build label unlocked it (MainApplication.toggleLock). */
        public boolean isUnlocked() {
            return prefs.getBoolean(KEY_PLATFORM_LOCK, false);
        }
    }
}
