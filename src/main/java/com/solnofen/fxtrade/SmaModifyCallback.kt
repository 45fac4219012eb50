/*
 * Handles the result of re-creating an SMA price signal after the old one was deleted during a
 * modify. Success records Modify/Succeeded, shows a toast naming the SMA type and returns to the
 * alerts panel. Failure records Modify/Failed and shows an error toast, with no return to the
 * panel.
 */
package com.solnofen.fxtrade

import android.content.res.Resources
import android.widget.Toast
import com.solnofen.fxtrade.core.model.R
import com.solnofen.fxtrade.sdk.FxClientError
import unnamed.ApiResponse
import unnamed.TradeFacade

internal class SmaModifyCallback(private val fragment: PriceAlertFragment, private val resources: Resources) :
    TradeFacade.Callback<ApiResponse> {

    /**
     * The response is not read; the tracked symbol comes from the fragment's current selection
     * instead.
     */
    override fun onSuccess(response: ApiResponse?) {
        fragment.trackPriceAlertEvent("Modify", "Succeeded", fragment.symbolsScroll.selectedSymbol)
        Toast.makeText(
            fragment.context, String.format(
                resources.getString(R.string.x_price_signal_modified),
                resources.getString(R.string.sma)
            ), Toast.LENGTH_LONG
        ).show()
        fragment.showPriceAlertsPanel()
    }

    override fun onError(error: Exception?) {
        // A null error or any non-FxClientError keeps the generic text; only FORBIDDEN switches to
        // the limit-exceeded text.
        var resId = R.string.price_signal_creation_failed
        if (error is FxClientError) {
            val errorCode = error.code
            if (errorCode == FxClientError.ErrorCode.FORBIDDEN) {
                resId = R.string.price_signal_limit_exceeded
            }
        }
        fragment.trackPriceAlertEvent("Modify", "Failed", fragment.symbolsScroll.selectedSymbol)
        Toast.makeText(fragment.context, resources.getString(resId), Toast.LENGTH_LONG).show()
    }
}
