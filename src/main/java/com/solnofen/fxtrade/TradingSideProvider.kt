package com.solnofen.fxtrade

import com.solnofen.fxtrade.sdk.TradingSide
import unnamed.Provider
import unnamed.ps3

object TradingSideProvider : Provider<ps3<TradingSide>> {
    /**
     * Every call builds a new ps3, so no two callers share one.
     */
    override fun invoke() = ps3<TradingSide>()
}
