package unnamed

import com.solnofen.fxtrade.sdk.FxAccount
import com.solnofen.fxtrade.sdk.FxClientError

/**
 * Picks one account by ID out of a loaded account list.
 */
internal class AccountLookupCallback(

    /** The callback to invoke with the resulting account */
    private val callback: Callback<FxAccount>,

    /** The identifier of the account to extract */
    private val accountId: String

) : Callback<List<FxAccount>> {

    /**
     * Invoked when the account list is loaded.  Extracts the account with the expected ID and
     * forwards that to the original callback.  If an account with the given ID is not in the
     * list, then an error is reported to the original callback.
     *
     * @param accounts the loaded list of accounts
     */
    override fun onSuccess(accounts: List<FxAccount>) {
        // find returns the first account with this ID. An empty list, or a list without the ID,
        // yields null, which is reported as INVALID_ARGUMENT.
        val account = accounts.find { it.accountId() == accountId }

        if (account != null) {
            callback.onSuccess(account)
        } else {
            callback.onError(
                FxClientError(FxClientError.ErrorCode.INVALID_ARGUMENT, "Account Not Found"))
        }
    }

    /**
     * Forwards any error to the original callback.
     *
     * @param e the error that occurred
     */
    override fun onError(e: Exception) {
        callback.onError(e)
    }

}
