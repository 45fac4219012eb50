package com.solnofen.fxtrade

import unnamed.Provider
import androidx.lifecycle.MutableLiveData

object UnitsProvider : Provider<MutableLiveData<Double>> {
    /**
     * Every call builds a new MutableLiveData, so no two callers share one.
     */
    override fun invoke() = MutableLiveData<Double>()
}
