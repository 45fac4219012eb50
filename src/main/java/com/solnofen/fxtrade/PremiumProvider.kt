package com.solnofen.fxtrade

import unnamed.Provider
import androidx.lifecycle.MutableLiveData

object PremiumProvider : Provider<MutableLiveData<String>>{
    /**
     * Every call builds a new MutableLiveData, so no two callers share one.
     */
    override fun invoke(): MutableLiveData<String> = MutableLiveData()
}
