package com.solnofen.fxtrade

import com.solnofen.fxtrade.sdk.AbstractTrade
import unnamed.Provider
import unnamed.ps3

object CurrentAbstractTradeProvider : Provider<ps3<AbstractTrade>>{
    /**
     * Every call builds a new ps3, so no two callers share one.
     */
    override fun invoke(): ps3<AbstractTrade> = ps3()
}
