package unnamed;

import android.content.SharedPreferences;

import com.solnofen.fxtrade.sdk.FxAccount;

/**
 * The application as the screens and charts see it: its preferences and the active account.
 */
public interface AppContainer {
    SharedPreferences getPreferences();

    FxAccount getActiveAccount();

    /** True on the live (trade) platform, false on practice. */
    boolean isTradeMode();
}
