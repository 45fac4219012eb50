package com.solnofen.fxtrade

import com.solnofen.fxtrade.sdk.Instrument
import androidx.lifecycle.MutableLiveData

object InstrumentProvider : () -> MutableLiveData<Instrument>{
    /**
     * Every call builds a new MutableLiveData, so no two callers share one.
     */
    override fun invoke(): MutableLiveData<Instrument> = MutableLiveData()
}
