package unnamed;

import android.app.Activity;
import android.content.IntentFilter;

import com.solnofen.fxtrade.config.PlatformType;
import com.solnofen.fxtrade.login.lib.backend.NetworkStateBroadcastReceiver;
import com.solnofen.fxtrade.sdk.FxAccount;

/**
 * The application as the sign-in and start screens use it: the platform and its clients, the
 * sign-in task, and the hand-over to the main screen (the sign-in screens' LoginApplicationInterface).
 */
public interface AppCallbacks extends LoginApplicationInterface {
    String getVersionName();

    SystemInfo getSystemInfo();

    boolean isTradeMode();

    void setLoggingOut(boolean loggingOut);

    void launchFirebaseConfig(Activity activity);

    void setSelectedAccount(String accountId, PlatformType intendedMode);

    TradeFacade getPrimaryClient();

    FxAccount getLastAccount();

    void setPlatformAccount(PlatformType type, String accountId);

    void resetForLoginState();

    void initializeAppEnvironment();

    void loadLoginTask(Activity context, boolean isResuming);

    void onActivityReadyForLogin(Activity activity);

    void onActivityReadyForMain(Activity activity);

    String getNoticeMessage();

    Database getDatabase();

    AppComponents getComponents();

    IntentFilter getNetworkFilter();

    NetworkStateBroadcastReceiver getNetworkReceiver();

    OrderBookCache getNotificationManager();
}
