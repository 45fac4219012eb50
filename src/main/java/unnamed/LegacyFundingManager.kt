package unnamed

import com.solnofen.fxtrade.FundingAccountInfo

/**
 * An activity that opens its own (native) deposit screen for a funding account.
 */
interface LegacyFundingManager {
    fun startFundingFor(info: FundingAccountInfo)
}
