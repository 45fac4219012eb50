package com.solnofen.fxtrade

import com.solnofen.fxtrade.sdk.Instrument
import unnamed.Provider
import unnamed.ps3

object InstrumentProvider : Provider<ps3<Instrument>>{
    /**
     * Every call builds a new ps3, so no two callers share one.
     */
    override fun invoke(): ps3<Instrument> = ps3()
}
