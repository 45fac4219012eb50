/*
 * Callback for a positions fetch. On success it looks up the position keyed by the fragment's
 * current instrument name, which may be absent, and submits the stored order request with it
 * through the order ticket.
 */
package com.solnofen.fxtrade.rates

import com.solnofen.fxtrade.TradeOrderStrategy
import unnamed.OrderRequest
import unnamed.Position
import unnamed.TradeFacade

class PriceCallback(private val orderTicket: TradeOrderStrategy?, private val orderRequest: OrderRequest, private val fragment: VerticalRatesFragment)
    : TradeFacade.Callback<Map<String, Position>> {

    override fun onSuccess(response: Map<String, Position>) {
        val position = response[fragment.getInstrument()!!.name]
        orderTicket!!.submit(orderRequest, position)
    }

    override fun onError(error: Exception) {
    }
}
