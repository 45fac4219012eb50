package com.solnofen.fxtrade

import unnamed.Provider
import unnamed.ps3

object UnitsAvailableProvider : Provider<ps3<Double>>{
    /**
     * Every call builds a new ps3, so no two callers share one.
     */
    override fun invoke(): ps3<Double> = ps3()
}
