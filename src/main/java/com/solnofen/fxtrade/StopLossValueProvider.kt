package com.solnofen.fxtrade

import com.solnofen.fxtrade.sdk.StopLoss
import androidx.lifecycle.MutableLiveData

object StopLossValueProvider : () -> MutableLiveData<StopLoss> {
    /**
     * Every call builds a new MutableLiveData, so no two callers share one.
     */
    override fun invoke() = MutableLiveData<StopLoss>()
}
