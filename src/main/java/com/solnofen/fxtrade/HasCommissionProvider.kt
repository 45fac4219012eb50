package com.solnofen.fxtrade

import androidx.lifecycle.MutableLiveData

object HasCommissionProvider : () -> MutableLiveData<Boolean> {
    /**
     * Every call builds a new MutableLiveData, so no two callers share one.
     */
    override fun invoke() = MutableLiveData<Boolean>()
}
