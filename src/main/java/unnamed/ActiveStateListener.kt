package unnamed

import com.solnofen.fxtrade.sdk.FxAccount

/**
 * Told when the active trading account changes (MainApplication.onAccountChanged).
 */
fun interface ActiveStateListener {
    fun onAccountChanged(account: FxAccount)
}
