package com.solnofen.fxtrade

import com.solnofen.fxtrade.sdk.Price
import androidx.lifecycle.MutableLiveData

object CurrentPriceProvider : () -> MutableLiveData<Price> {
    /**
     * Every call builds a new MutableLiveData, so no two callers share one.
     */
    override fun invoke() = MutableLiveData<Price>()
}
