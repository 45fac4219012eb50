package com.solnofen.fxtrade

import java.math.BigDecimal
import unnamed.Provider
import unnamed.ps3

object TrailingStopLossValueProvider : Provider<ps3<BigDecimal>> {
    /**
     * Every call builds a new ps3, so no two callers share one.
     */
    override fun invoke() = ps3<BigDecimal>()
}
