package unnamed;

import android.content.SharedPreferences;

import com.solnofen.fxtrade.sdk.FxAccount;
import com.solnofen.fxtrade.sdk.FxClient;
import com.solnofen.fxtrade.sdk.Instrument;

/**
 * The application as the screens and charts see it: its preferences and the active account.
 */
public interface AppContainer {
    SharedPreferences getPreferences();

    FxAccount getActiveAccount();

    /** True on the live (trade) platform, false on practice. */
    boolean isTradeMode();

    /** The trading client of the current platform. */
    TradeFacade getActiveClient();

    /** The instrument of that name on the current platform. */
    Instrument findInstrument(String name);

    void addAccountListener(ActiveStateListener listener);

    void removeAccountListener(ActiveStateListener listener);

    /** The sdk client of the legacy ticket and the charts. */
    FxClient getFxClient();

    /** Tracks an action with its parameters given as name, value pairs. */
    void track(String action, Object... parameters);
}
