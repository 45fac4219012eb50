package com.solnofen.fxtrade

import androidx.lifecycle.MutableLiveData

object CommissionProvider : () -> MutableLiveData<String> {
    /**
     * Every call builds a new MutableLiveData, so no two callers share one.
     */
    override fun invoke() = MutableLiveData<String>()
}
