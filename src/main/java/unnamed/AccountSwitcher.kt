package unnamed

import com.solnofen.fxtrade.config.PlatformType

/** Switches the active trading account (and the platform, trade or practice, it is on). */
fun interface AccountSwitcher {
    fun switchAccount(accountId: String, platformType: PlatformType)
}
