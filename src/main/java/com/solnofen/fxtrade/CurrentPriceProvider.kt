package com.solnofen.fxtrade

import com.solnofen.fxtrade.sdk.Price
import unnamed.Provider
import androidx.lifecycle.MutableLiveData

object CurrentPriceProvider : Provider<MutableLiveData<Price>> {
    /**
     * Every call builds a new MutableLiveData, so no two callers share one.
     */
    override fun invoke() = MutableLiveData<Price>()
}
