/*
 * Dialog fragment fixed to the ORDER_CANCELLED modify type.
 */
package com.solnofen.fxtrade.order.modify

class OrderCancelledDialogFragment : ModifyDialogFragment(ModifyDialogFragment.Type.ORDER_CANCELLED) {

    companion object
}
