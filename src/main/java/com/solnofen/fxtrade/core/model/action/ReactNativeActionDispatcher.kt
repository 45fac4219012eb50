/*
 * One operation: tells the dispatcher which trading account is selected.
 */
package com.solnofen.fxtrade.core.model.action

import com.solnofen.fxtrade.core.model.TradingAccount

interface ReactNativeActionDispatcher {
    fun setSelectedAccount(account: TradingAccount)
}
