package com.solnofen.fxtrade

import android.text.SpannedString
import unnamed.Provider
import androidx.lifecycle.MutableLiveData

object ProfitLossProvider : Provider<MutableLiveData<SpannedString>>{
    /**
     * Every call builds a new MutableLiveData, so no two callers share one.
     */
    override fun invoke(): MutableLiveData<SpannedString> = MutableLiveData()
}
