package com.solnofen.fxtrade

import com.solnofen.fxtrade.sdk.Price
import unnamed.Provider
import unnamed.ps3

object CurrentPriceProvider : Provider<ps3<Price>> {
    /**
     * Every call builds a new ps3, so no two callers share one.
     */
    override fun invoke() = ps3<Price>()
}
