package com.solnofen.fxtrade

import unnamed.Provider
import unnamed.ps3

object UnitsAvailableLabelProvider : Provider<ps3<String>>{
    /**
     * Every call builds a new ps3, so no two callers share one.
     */
    override fun invoke(): ps3<String> = ps3()
}
