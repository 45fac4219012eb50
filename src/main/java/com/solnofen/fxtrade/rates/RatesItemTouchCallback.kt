/*
 * Hands RatesAdapter to ItemTouchCallbackBase with both flags false, for the rates list's
 * ItemTouchHelper.
 */
package com.solnofen.fxtrade.rates

import com.solnofen.fxtrade.RatesAdapter
import unnamed.ItemTouchCallbackBase

class RatesItemTouchCallback(ratesAdapter: RatesAdapter) : ItemTouchCallbackBase(ratesAdapter, false, false)
