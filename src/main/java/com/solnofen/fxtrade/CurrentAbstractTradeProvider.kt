package com.solnofen.fxtrade

import com.solnofen.fxtrade.sdk.AbstractTrade
import unnamed.Provider
import androidx.lifecycle.MutableLiveData

object CurrentAbstractTradeProvider : Provider<MutableLiveData<AbstractTrade>>{
    /**
     * Every call builds a new MutableLiveData, so no two callers share one.
     */
    override fun invoke(): MutableLiveData<AbstractTrade> = MutableLiveData()
}
