package com.solnofen.fxtrade

import androidx.lifecycle.MutableLiveData

object ChartTradingModeProvider : () -> MutableLiveData<TradeInfoModel.ChartTradingMode> {
    /**
     * Every call builds a new MutableLiveData, so no two callers share one.
     */
    override fun invoke(): MutableLiveData<TradeInfoModel.ChartTradingMode> = MutableLiveData()
}
