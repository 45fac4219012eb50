package com.solnofen.fxtrade

import androidx.lifecycle.MutableLiveData

object UnitsAvailableProvider : () -> MutableLiveData<Double>{
    /**
     * Every call builds a new MutableLiveData, so no two callers share one.
     */
    override fun invoke(): MutableLiveData<Double> = MutableLiveData()
}
