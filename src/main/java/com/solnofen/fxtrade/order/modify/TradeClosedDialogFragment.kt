/*
 * Dialog fragment fixed to the TRADE_CLOSED modify type.
 */
package com.solnofen.fxtrade.order.modify

class TradeClosedDialogFragment : ModifyDialogFragment(ModifyDialogFragment.Type.TRADE_CLOSED) {

    companion object
}
