package com.solnofen.fxtrade

import com.solnofen.fxtrade.sdk.AbstractTrade
import androidx.lifecycle.MutableLiveData

object CurrentAbstractTradeProvider : () -> MutableLiveData<AbstractTrade>{
    /**
     * Every call builds a new MutableLiveData, so no two callers share one.
     */
    override fun invoke(): MutableLiveData<AbstractTrade> = MutableLiveData()
}
