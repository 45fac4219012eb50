/*
 * Handles the result of re-creating a line price signal after the old one was deleted during a
 * modify. Success records a Modify/Succeeded event, shows a toast and returns the fragment to its
 * alerts panel. Failure records Modify/Failed and shows an error toast.
 */
package com.solnofen.fxtrade

import android.content.res.Resources
import android.widget.Toast
import com.solnofen.fxtrade.core.model.R
import com.solnofen.fxtrade.sdk.FxClientError
import unnamed.ApiResponse
import unnamed.TradeFacade

internal class ModifyCallback(private val fragment: PriceAlertFragment, private val resources: Resources) :
    TradeFacade.Callback<ApiResponse> {

    override fun onSuccess(response: ApiResponse) {
        fragment.trackPriceAlertEvent("Modify", "Succeeded", fragment.symbolsScroll.selectedSymbol)
        Toast.makeText(
            fragment.context, String.format(
                resources.getString(R.string.x_price_signal_modified), ""
            ), Toast.LENGTH_LONG
        ).show()
        // The panel is shown only on success; on error the user stays on the edit screen.
        fragment.showPriceAlertsPanel()
    }

    override fun onError(error: Exception) {
        // Generic failure text by default; only an FxClientError with code FORBIDDEN switches to
        // the limit-exceeded text, and SIGNAL_QUANTITY_EXCEEDED_LIMIT is not mapped here.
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
