/*
 * Creates or modifies price alerts of two kinds: line signals built from a typed price, and SMA
 * signals built from the selected symbol and SMA settings. launchAlert picks the kind from
 * alertType and the mode from complete: creating sends the signal straight away, while modifying
 * first deletes the signal whose id is stored in the arguments and re-creates it from the delete's
 * success callback. Results come back through TradeFacade callbacks that track an event, show a
 * toast and, on success, return to the alerts panel. Each network step silently does nothing when
 * the application has no active account or client.
 */
package com.solnofen.fxtrade

import android.view.View
import android.widget.Toast
import com.solnofen.fxtrade.core.model.R
import com.solnofen.fxtrade.sdk.FxClientError
import com.solnofen.fxtrade.sdk.PriceSignal
import java.math.BigDecimal
import java.text.NumberFormat
import unnamed.ApiResponse
import unnamed.Logger
import unnamed.PriceSignalRequest
import unnamed.SmaPriceSignal
import unnamed.TradeFacade

class PriceAlertFragment : CreateOrModifyPAFrag() {

    /**
     * GONE hides the price view entirely so it takes no layout space.
     */
    override fun getPriceVisibility(): Int {
        return View.GONE
    }

    /**
     * If there is no active account or client, it returns without calling the callback, so the
     * user sees no toast at all.
     */
    private fun createLineSignal(
        originalQuote: BigDecimal, quote: BigDecimal,
        callback: TradeFacade.Callback<ApiResponse>
    ) {
        val app = MainApplication.instance
        val account = app.activeAccount ?: return
        val builder = PriceSignal.Builder().apply {
            withLabel(symbolsScroll.selectedSymbol)
            withTimestamp(System.currentTimeMillis())
            withPrice(originalQuote)
            withObjectType(PriceSignal.SignalObjectType.LINE)
            // The same quote is stored under two keys: the current time and
            // PriceSignal.defaultKey.
            withLevel(System.currentTimeMillis(), quote)
            withLevel(PriceSignal.defaultKey, quote)
            withDelaySeconds(System.currentTimeMillis() / 1000)
        }
        val facade = app.activeClient ?: return
        facade.fetchTradeSignal(account.accountId(), builder.build(), callback)
    }


    /**
     * The request carries the selected symbol, the kind "SMA", the granularity enum name and
     * smaPeriod; it returns silently without an account or client.
     */
    private fun createSmaSignal(callback: TradeFacade.Callback<ApiResponse>) {
        val app = MainApplication.instance
        val account = app.activeAccount ?: return
        val facade = app.activeClient ?: return
        facade.fetchTradeDetails(
            account.accountId(),
            PriceSignalRequest(
                symbolsScroll.selectedSymbol, "SMA", smaConfig.granularity.name,
                smaPeriod
            ), callback
        )
    }

    /**
     * alertType 0 is a line signal and 1 is SMA; any other value does nothing. complete true
     * creates a signal, false modifies the existing one by delete then create.
     */
    override fun launchAlert(complete: Boolean, alertType: Int) {
        // Without an active account nothing happens and no message is shown.
        val account = MainApplication.instance.activeAccount ?: return
        val r = MainApplication.instance.resources
        if (0 == alertType) {
            var errorMessage = ""
            val sPrice = priceInput.text.toString()
            // The quote is the two displayed parts joined as text, e.g. "1.23" and "45" give
            // "1.2345" before parsing.
            val sQuote = priceText.text.toString() + spreadText.text.toString()
            var quote: BigDecimal? = null
            var originalQuote: BigDecimal? = null
            // Errors are collected into errorMessage; a non-empty result stops the request and is
            // shown as one toast.
            if (sPrice != "") {
                try {
                    // NumberFormat.getInstance uses the default locale, so the decimal separator
                    // follows the device, e.g. "1,5" parses as 1.5 in a comma locale. Text with no
                    // parsable number throws ParseException and lands in the catch.
                    val price = NumberFormat.getInstance().parse(sPrice).toDouble()
                    val quoteValue = NumberFormat.getInstance().parse(sQuote).toDouble()
                    // BigDecimal.valueOf(double) goes through Double.toString, so 1.1 stays 1.1
                    // rather than its binary expansion.
                    originalQuote = BigDecimal.valueOf(price)
                    quote = BigDecimal.valueOf(quoteValue)
                    // Zero and negatives are rejected, e.g. "0" gives signum 0 and adds the
                    // message.
                    if (originalQuote.signum() <= 0) {
                        errorMessage += r.getString(R.string.price_alert_price_must_be_greater_than_0)
                    }
                } catch (e: Exception) {
                    errorMessage += r.getString(R.string.price_signal_creation_failed)
                    Logger.e(e, "Error parsing quote")
                }

            } else {
                errorMessage += r.getString(R.string.price_alert_validation_error)
            }
            // The !! below depend on reaching this branch only after both values were parsed in
            // the try block.
            if (errorMessage == "") {
                if (complete) {
                    createLineSignal(quote!!, originalQuote!!, object :
                        TradeFacade.Callback<ApiResponse> {
                        override fun onSuccess(response: ApiResponse) {
                            trackPriceAlertEvent("New", "Succeeded", response.instrument)
                            // The created toast appears only when the response is a PriceSignal;
                            // the panel is shown either way.
                            if (response is PriceSignal) {
                                Toast.makeText(
                                    context, String.format(
                                        r.getString(R.string.x_price_signal_created),
                                        ""
                                    ), Toast.LENGTH_LONG
                                ).show()
                            }
                            showPriceAlertsPanel()
                        }

                        override fun onError(error: Exception) {
                            var resId = R.string.price_signal_creation_failed
                            if (error is FxClientError) {
                                // FORBIDDEN maps to limit exceeded and
                                // SIGNAL_QUANTITY_EXCEEDED_LIMIT to limit reached; other codes and
                                // other exception types keep the generic text.
                                when (error.code) {
                                    FxClientError.ErrorCode.FORBIDDEN -> resId =
                                        R.string.price_signal_limit_exceeded
                                    FxClientError.ErrorCode.SIGNAL_QUANTITY_EXCEEDED_LIMIT -> resId =
                                        R.string.price_signal_limit_reached
                                    else -> {}
                                }
                            }
                            Toast.makeText(context, r.getString(resId), Toast.LENGTH_LONG).show()
                            // There is no response on failure, so the selected symbol is tracked
                            // instead.
                            trackPriceAlertEvent("New", "Failed", symbolsScroll.selectedSymbol)
                        }
                    })


                } else {
                    // The signals list left is not read; a successful delete only triggers a new
                    // line signal, which reports through ModifyCallback. If tradeFacade is null,
                    // nothing happens and no toast is shown.
                    MainApplication.instance.activeClient?.deletePriceSignal(
                        account.accountId(), requireArguments().getLong(modifyingIdKey),
                        object : TradeFacade.Callback<List<ApiResponse>> {
                            override fun onSuccess(response: List<ApiResponse>) {
                                createLineSignal(quote!!, originalQuote!!, ModifyCallback(this@PriceAlertFragment, r))
                            }

                            // The create step never runs on a failed delete, and every error type
                            // gets the same generic message.
                            override fun onError(error: Exception) {
                                trackPriceAlertEvent("Modify", "Failed", symbolsScroll.selectedSymbol)
                                Toast.makeText(
                                    context,
                                    r.getString(R.string.price_signal_creation_failed), Toast.LENGTH_LONG
                                ).show()

                            }
                        })
                }
            } else {
                // Messages are joined with no separator, so several errors run together in one
                // toast.
                Toast.makeText(context, errorMessage, Toast.LENGTH_LONG).show()
            }
        } else if (1 == alertType) {
            // The SMA path reads no input fields and does no validation here.
            if (complete) {
                createSmaSignal(object : TradeFacade.Callback<ApiResponse> {
                    // The response may be null, in which case the event is tracked with a null
                    // instrument.
                    override fun onSuccess(response: ApiResponse?) {
                        trackPriceAlertEvent(
                            "New",
                            "Succeeded",
                            if (response != null) response.instrument else null
                        )
                        // The toast names the SMA type and appears only for an SmaPriceSignal
                        // response.
                        if (response is SmaPriceSignal) {
                            Toast.makeText(
                                context, String.format(
                                    r.getString(R.string.x_price_signal_created),
                                    r.getString(R.string.sma)
                                ), Toast.LENGTH_LONG
                            ).show()
                        }
                        showPriceAlertsPanel()
                    }

                    // Unlike the line path, SMA creation failures record no event and always show
                    // the generic text.
                    override fun onError(error: Exception?) {
                        Toast.makeText(
                            context, r.getString(R.string.price_signal_creation_failed),
                            Toast.LENGTH_LONG
                        ).show()
                    }
                })
            } else {
                // With no active client the modify does nothing and shows nothing.
                MainApplication.instance.activeClient?.deletePriceSignal(
                    account.accountId(), requireArguments().getLong(modifyingIdKey),
                    object : TradeFacade.Callback<List<ApiResponse>> {
                        override fun onSuccess(response: List<ApiResponse>) {
                            // Runs only after the old signal was deleted; the result is reported
                            // by SmaModifyCallback.
                            createSmaSignal(SmaModifyCallback(this@PriceAlertFragment, r))
                        }

                        // The create step is skipped, and the failure is tracked as a modify with
                        // the selected symbol.
                        override fun onError(error: Exception) {
                            trackPriceAlertEvent("Modify", "Failed", symbolsScroll.selectedSymbol)
                            Toast.makeText(
                                context,
                                r.getString(R.string.price_signal_creation_failed), Toast.LENGTH_LONG
                            ).show()

                        }
                    })
            }
        }
    }
}
