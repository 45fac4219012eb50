package com.solnofen.fxtrade

import unnamed.Provider
import androidx.lifecycle.MutableLiveData

object ChartTradingModeProvider : Provider<MutableLiveData<TradeInfoModel.ChartTradingMode>> {
    /**
     * Every call builds a new MutableLiveData, so no two callers share one.
     */
    override fun invoke(): MutableLiveData<TradeInfoModel.ChartTradingMode> = MutableLiveData()
}
