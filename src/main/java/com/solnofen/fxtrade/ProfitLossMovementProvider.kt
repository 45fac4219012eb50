package com.solnofen.fxtrade

import android.text.SpannedString
import unnamed.Provider
import unnamed.ps3

object ProfitLossMovementProvider : Provider<ps3<SpannedString>> {
    /**
     * Every call builds a new ps3, so no two callers share one.
     */
    override fun invoke(): ps3<SpannedString> = ps3()
}
