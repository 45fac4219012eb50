/*
 * Extends FundingManager with the fundable-amount lookup, funding-account setter and
 * active/inactive currency-cache swap that concrete funding managers implement.
 */
package com.solnofen.fxtrade.funding

import com.solnofen.fxtrade.FundingAccountInfo
import java.math.BigDecimal
import unnamed.FundingManager

abstract class FundingManagerBase : FundingManager {
  abstract fun getFundableAmount(currency: String, isActive: Boolean): BigDecimal
  abstract fun setFundingAccountInfo(info: FundingAccountInfo?)
  abstract fun swapCurrencyCaches()
}
