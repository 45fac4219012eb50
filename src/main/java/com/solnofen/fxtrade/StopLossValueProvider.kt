package com.solnofen.fxtrade

import com.solnofen.fxtrade.sdk.StopLoss
import unnamed.Provider
import unnamed.ps3

object StopLossValueProvider : Provider<ps3<StopLoss>> {
    /**
     * Every call builds a new ps3, so no two callers share one.
     */
    override fun invoke() = ps3<StopLoss>()
}
