package com.solnofen.fxtrade

import android.text.SpannedString
import androidx.lifecycle.MutableLiveData

object ProfitLossMovementProvider : () -> MutableLiveData<SpannedString> {
    /**
     * Every call builds a new MutableLiveData, so no two callers share one.
     */
    override fun invoke(): MutableLiveData<SpannedString> = MutableLiveData()
}
