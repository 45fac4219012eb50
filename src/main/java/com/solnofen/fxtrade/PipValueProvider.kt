package com.solnofen.fxtrade

import java.math.BigDecimal
import androidx.lifecycle.MutableLiveData

object PipValueProvider : () -> MutableLiveData<BigDecimal> {
    /**
     * Every call builds a new MutableLiveData, so no two callers share one.
     */
    override fun invoke() = MutableLiveData<BigDecimal>()
}
