/*
 * Confirms and submits order cancellations and trade closes for the active account, and keeps a
 * price cache filled by price requests. Each confirm method first asks shouldConfirm, which reads
 * the EnforceOption or falls back to the debug-logging flag. When confirmation is needed, it shows
 * an AlertDialog whose positive button runs the same private submit method that the no-confirm
 * path calls directly. The submit methods look up the active client and account on
 * MainApplication.instance, pass the result to the caller's callback, and then record it with
 * Analytics. watchAllPrices requests prices for every known instrument and stores successful
 * results in priceCache.
 */
package unnamed

import android.app.AlertDialog
import android.content.DialogInterface
import android.graphics.Color
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import com.solnofen.fxtrade.ClosingInterface
import com.solnofen.fxtrade.MainApplication
import com.solnofen.fxtrade.core.model.R
import com.solnofen.fxtrade.sdk.CloseTradeResponse
import com.solnofen.fxtrade.sdk.Instrument
import com.solnofen.fxtrade.sdk.Order
import com.solnofen.fxtrade.sdk.Price
import com.solnofen.fxtrade.sdk.Trade

/**
 * Holds only the activity, used for dialogs, views and strings; the client, account and instrument
 * data are read from MainApplication.instance at each call.
 */
open class TradeActionHandler internal constructor(val activity: AppCompatActivity) {
    /**
     * Filled only by watchPrices on success; later results overwrite entries with the same key,
     * and nothing here removes entries.
     */
    private val priceCache: HashMap<String, Price> = HashMap()

    /**
     * Builds a vertical dialog body: the message in white 16sp text, shown only when it is
     * non-null and non-empty, always followed by the smaller trade disclaimer.
     */
    internal fun buildMessageLayout(message: String?): LinearLayout {
        val layout = LinearLayout(activity)
        layout.setOrientation(LinearLayout.VERTICAL)
        // Padding values are raw pixels, not dp.
        layout.setPadding(68, 0, 40, 0)

        val messageView = TextView(activity)
        if ((message != null) && (message.length > 0)) {
            messageView.setText(message)
            messageView.setTextSize(16.0f)
            messageView.setTextColor(Color.WHITE)
            messageView.setPadding(0, 12, 0, 0)
            layout.addView(messageView)
        }

        val disclaimerView = TextView(activity)
        disclaimerView.setText(R.string.trade_disclaimer)
        disclaimerView.setTextSize(12.0f)
        disclaimerView.setPadding(0, 12, 0, 0)
        layout.addView(disclaimerView)

        return layout
    }

    /**
     * Cancels an order, showing a confirmation dialog first when shouldConfirm says so; declining
     * or backing out only dismisses the dialog, and the completion handler is not called.
     */
    fun confirmOrderCancel(order: Order, confirmationOption: ClosingInterface.EnforceOption?, source: String, chartTrading: Boolean, completionHandler: TradeFacade.Callback<Any?>) {
        if (shouldConfirm(confirmationOption)) {
            // Formats the order's price using the locale of the device configuration, for use in
            // the message.
            val quantity = NumberFormatter.formatWithLocale(order.getPrice(), activity.getResources().getConfiguration().locale)
            val instrument = order.getInstrument()
            val message: String = activity.getString(R.string.order_canceled_msg,
                    quantity, getInstrumentName(instrument), order.getAmount())
            val confirm = AlertDialog.Builder(activity)
                    .setTitle(R.string.confirm_order_cancel)
                    .setPositiveButton(R.string.cancel_order, DialogInterface.OnClickListener { dialog, which ->
                        submitOrderCancel(order, source, chartTrading, completionHandler)
                    })
                    .setNegativeButton(R.string.dont_cancel, DialogInterface.OnClickListener { dialog, which -> dialog.dismiss() })
                    .setCancelable(true).create()
            // When isOcanDivision is true, the message goes into the custom layout with the
            // disclaimer; otherwise it is the dialog's plain message.
            if (MainApplication.instance.isOcanDivision()) {
                confirm.setView(buildMessageLayout(message))
            } else {
                confirm.setMessage(message)
            }
            confirm.show()
        } else {
            submitOrderCancel(order, source, chartTrading, completionHandler)
        }
    }

    /**
     * Does nothing, and never calls the completion handler, when there is no active client.
     */
    private fun submitOrderCancel(order: Order, source: String, chartTrading: Boolean, completionHandler: TradeFacade.Callback<Any?>) {
        // The client the lists hold their trades and orders in (in practice mode not the primary one).
        val tradeFacade = MainApplication.instance.getActiveClient()
        if (tradeFacade != null) {
            // Assumes an active account exists whenever an active client does; a null account
            // throws NullPointerException here.
            val account = MainApplication.instance.getActiveAccount()!!
            tradeFacade.cancelOrder(account.accountId(), order.getTradeId(), object : TradeFacade.Callback<Any?> {
                override fun onSuccess(response: Any?) {
                    // The caller is notified before analytics runs, and the active account is read
                    // again when the callback fires rather than captured.
                    completionHandler.onSuccess(response)
                    Analytics.getInstance().trackOrderResult(findInstrument(order.getInstrument()),
                            MainApplication.instance.getActiveAccount()!!, order, true, source, chartTrading)
                }

                override fun onError(e: Exception) {
                    completionHandler.onError(e)
                    Analytics.getInstance().trackOrderResult(findInstrument(order.getInstrument()),
                            MainApplication.instance.getActiveAccount()!!, order, false, source, chartTrading)
                }
            })
        }
    }

    /**
     * Closes a trade after the same optional confirmation as an order cancel; the message combines
     * the close and trade labels, the locale-formatted price, the instrument display name and the
     * formatted amount.
     */
    fun confirmTradeClose(trade: Trade, confirmationOption: ClosingInterface.EnforceOption?, source: String, chartTrading: Boolean, completionHandler: TradeFacade.Callback<CloseTradeResponse>) {
        if (shouldConfirm(confirmationOption)) {
            val closeString = activity.getString(R.string.close)
            val tradeString = activity.getString(R.string.trade)
            val quantity = NumberFormatter.formatWithLocale(trade.getPrice(), activity.getResources().getConfiguration().locale)
            val currencyPair = getInstrumentName(trade.getInstrument())
            val amount = NumberFormatter.format(trade.getAmount())
            val message: String = activity.getString(R.string.x_x_x_units_x_opened_at_x,
                    closeString, tradeString, quantity, currencyPair, amount)
            val confirm = AlertDialog.Builder(activity)
                    .setTitle(R.string.close_trade)
                    .setPositiveButton(R.string.ok, DialogInterface.OnClickListener { dialog, which ->
                        closeTrade(trade, source, chartTrading, completionHandler)
                    })
                    .setNegativeButton(R.string.cancel, DialogInterface.OnClickListener { dialog, which -> dialog.dismiss() })
                    .setCancelable(true).create()
            if (MainApplication.instance.isOcanDivision()) {
                confirm.setView(buildMessageLayout(message))
            } else {
                confirm.setMessage(message)
            }
            confirm.show()
        } else {
            closeTrade(trade, source, chartTrading, completionHandler)
        }
    }

    private fun closeTrade(trade: Trade, source: String, chartTrading: Boolean, completionHandler: TradeFacade.Callback<CloseTradeResponse>) {
        // accountId is null when there is no active account; it is still passed to getPrice, but
        // the later !! on the active account then throws before anything is submitted.
        val accountId = MainApplication.instance.getActiveAccount()?.accountId()
        val price = MainApplication.instance.getActiveClient()?.getPrice(trade.getInstrument(), accountId)
        val tradeFacade = MainApplication.instance.getActiveClient()
        // With no active client, nothing is submitted and the completion handler is never called.
        if (tradeFacade != null) {
            tradeFacade.submitTradeRequest(trade.getTradeId(), price,
                    MainApplication.instance.getActiveAccount()!!.accountId(), object : TradeFacade.Callback<CloseTradeResponse> {
                override fun onSuccess(response: CloseTradeResponse) {
                    completionHandler.onSuccess(response)
                    Analytics.getInstance().trackTradeResult(findInstrument(trade.getInstrument()),
                            MainApplication.instance.getActiveAccount()!!, trade, true, source, chartTrading)
                }

                override fun onError(e: Exception) {
                    completionHandler.onError(e)
                    Analytics.getInstance().trackTradeResult(findInstrument(trade.getInstrument()),
                            MainApplication.instance.getActiveAccount()!!, trade, false, source, chartTrading)
                }
            })
        }
    }

    /**
     * REQUIRE always confirms and SUPPRESS never does; null or any other option falls back to the
     * app's isDebugLogging flag, so null with debug logging on shows the dialog.
     */
    internal fun shouldConfirm(enforcement: ClosingInterface.EnforceOption?): Boolean {
        if (enforcement == ClosingInterface.EnforceOption.REQUIRE) {
            return true
        } else if (enforcement == ClosingInterface.EnforceOption.SUPPRESS) {
            return false
        } else {
            return MainApplication.instance.isDebugLogging()
        }
    }

    internal fun findInstrument(instrument: String?): Instrument {
        return MainApplication.instance.findInstrument(instrument)
    }

    /**
     * Throws NullPointerException if the instrument is missing from the instrument map.
     */
    private fun getInstrumentName(instrument: String): String {
        return MainApplication.instance.getInstrumentMap().get(instrument)!!.getDisplayName()
    }

    /**
     * Requests prices for every key in the instrument map, using the active account's id, or null
     * when there is none; results reach priceCache through the callback.
     */
    fun watchAllPrices() {
        val instruments: Map<String, Instrument> = MainApplication.instance.getInstrumentMap()
        val instrumentList = ArrayList<String>()
        // Copies the key set into a List, the type watchPrices takes.
        instrumentList.addAll(instruments.keys)
        val account = MainApplication.instance.getActiveAccount()
        watchPrices(account?.accountId(), instrumentList)
    }

    internal fun watchPrices(accountId: String?, instruments: List<String>) {
        val tradeFacade = MainApplication.instance.getActiveClient()
        // With no active client, no request is made; failed requests leave existing cache entries
        // untouched.
        if (tradeFacade != null) {
            tradeFacade.fetchPrices("TradesListFragment#WatchPrices", instruments,
                    accountId, object : TradeFacade.Callback<Map<String, Price>> {
                override fun onSuccess(prices: Map<String, Price>) {
                    priceCache.putAll(prices)
                }

                override fun onError(e: Exception) {
                    // do nothing here
                }
            })
        }
    }
}
