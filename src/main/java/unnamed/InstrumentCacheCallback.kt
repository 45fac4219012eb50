package unnamed

import com.solnofen.fxtrade.sdk.FxAccount
import com.solnofen.fxtrade.sdk.Instrument
import unnamed.TradeApiImpl.AccountSession

/**
 * Stores an account session once that account's instruments have loaded.
 */
internal class InstrumentCacheCallback(

    /** The trading API service that manages the local state of the account */
    private val api: TradeApiImpl,

    /** The identifier of the account */
    private val accountId: String,

    /** The account the session is stored for */
    private val account: FxAccount,

    /** The service stored together with the account */
    private val networkManager: ApiService,

    /** The callback to invoke with the loaded instruments */
    private val callback: Callback<Map<String, Instrument>>
    
) : Callback<Map<String, Instrument>> {

    /**
     * Invoked when the instruments are loaded.  Stores a session for the account, then forwards
     * the instruments to the original callback.
     *
     * @param instruments the loaded instruments
     */
    override fun onSuccess(instruments: Map<String, Instrument>) {
        // A session is stored only on success, replacing any earlier one for this ID, and before
        // the callback runs, so the caller can rely on it.
        api.invokeGetAccountSessions()[accountId] =
            AccountSession(account, networkManager)

        callback.onSuccess(instruments)
    }

    /**
     * Forwards the error to the original callback.
     *
     * @param e the error that occurred
     */
    override fun onError(e: Exception) {
        // On error, no session is stored.
        callback.onError(e)
    }

}
