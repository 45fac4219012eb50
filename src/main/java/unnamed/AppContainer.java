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

    /** The device's country, as the React screens get it (NativeConfigsModule: the SIM's, else the network's). */
    Country getCountry();

    /** A country by its two-letter ISO code, empty when unknown. */
    final class Country {
        public final String code;

        public Country(String code) {
            this.code = code;
        }
    }
}
