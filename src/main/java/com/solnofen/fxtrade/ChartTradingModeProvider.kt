package com.solnofen.fxtrade

import unnamed.Provider
import unnamed.ps3

object ChartTradingModeProvider : Provider<ps3<TradeInfoModel.ChartTradingMode>> {
    /**
     * Every call builds a new ps3, so no two callers share one.
     */
    override fun invoke(): ps3<TradeInfoModel.ChartTradingMode> = ps3()
}
