/*
 * Takes an order-entry response and writes its figures into the TradeInfoModel's LiveData fields
 * as formatted display strings, but only while the model still treats this callback's account as
 * the current request. Errors are only logged.
 */
package com.solnofen.fxtrade

import com.solnofen.fxtrade.core.model.R
import com.solnofen.fxtrade.sdk.FxAccount
import com.solnofen.fxtrade.sdk.GslMode
import java.math.BigDecimal
import java.math.RoundingMode
import unnamed.Logger
import unnamed.NumberFormatter
import unnamed.OrderEntry
import unnamed.TradeFacade

class OrderEntryCallback(val model: TradeInfoModel, val account: FxAccount) : TradeFacade.Callback<OrderEntry> {

    override fun onSuccess(response: OrderEntry) {
        model.apply {
            // A response for an account that is no longer current returns here and leaves every
            // field unchanged.
            if (!isCurrentRequest(account)) {
                return
            }
            unitsAvailable.value = response.unitsAvailable
            unitsAvailableLabel.value = getApplication<MainApplication>().getString(R.string.x_available, NumberFormatter.formatAmount(response.unitsAvailable, currency))
            tradeValue.value = getApplication<MainApplication>().getString(R.string.trade_value_x, NumberFormatter.formatValue(BigDecimal.valueOf(response.tradeValue), currency, 2, 1))
            // HALF_EVEN rounding to two places turns 1.005 into 1.00 and 1.015 into 1.02.
            marginUsed.value = getApplication<MainApplication>().getString(R.string.margin_required_x, formatter.format(BigDecimal.valueOf(response.marginRequired).setScale(2, RoundingMode.HALF_EVEN)))

            // Guaranteed stop loss details are only shown when the account can use them
            if (account.guaranteedStopLossOrder().mode == GslMode.ALLOWED || account.isLimitedRiskAccount) {
                // A NaN premium falls back to trailingStopPips. Otherwise the premium is scaled up
                // by pipScale, so 0.0003 with pipScale 4 shows as "3". Both branches throw if
                // instrument has no value.
                val premium = if (response.premium.isNaN()) {
                    instrument.value!!.trailingStopPips.toString()
                } else {
                    BigDecimal.valueOf(response.premium).scaleByPowerOfTen(instrument.value!!.pipScale).toPlainString()
                }
                model.premium.value = getApplication<MainApplication>().getString(R.string.gsl_premium_x_x, premium, getApplication<MainApplication>().getString(R.string.pips))
                // A NaN trailingStop becomes a minimum distance of zero.
                model.minimumDistance.value =
                    if (response.trailingStop.isNaN()) {
                        BigDecimal.ZERO
                    } else {
                        BigDecimal.valueOf(response.trailingStop)
                    }
            }
        }
    }

    override fun onError(error: Exception) {
        // Nothing in the model is reset, so earlier values stay shown.
        Logger.error(error, "Error callback for getOrderEntry")
    }
}
