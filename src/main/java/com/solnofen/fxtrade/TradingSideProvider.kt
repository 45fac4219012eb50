package com.solnofen.fxtrade

import com.solnofen.fxtrade.sdk.TradingSide
import androidx.lifecycle.MutableLiveData

object TradingSideProvider : () -> MutableLiveData<TradingSide> {
    /**
     * Every call builds a new MutableLiveData, so no two callers share one.
     */
    override fun invoke() = MutableLiveData<TradingSide>()
}
