package unnamed

import com.solnofen.fxtrade.sdk.Instrument
import com.solnofen.fxtrade.sdk.Price
import com.solnofen.fxtrade.sdk.TradingSide
import java.math.BigDecimal

/**
 * Computes the value of a number of units from a freshly loaded price.
 */
internal class PriceQuoteCallback(

    /** The instrument to get the price for */
    private val instrument: Instrument,

    /** The trading API service that manages the local state of the account */
    private val api: TradeApiImpl,

    /** The number of units to measure the value of */
    private val units: Double,

    /** The trading side to measure the value of */
    private val tradingSide: TradingSide,

    /** The conversion rate */
    private val conversionRate: BigDecimal,

    /** The callback to invoke with the value calculation result */
    private val callback: Callback<BigDecimal>

) : Callback<Map<String, Price>> {

    /**
     * Invoked when the price is successfully loaded.  Picks out the price of the instrument and
     * calculates the unit value, which is reported to the original callback.
     *
     * @param priceMap the prices loaded by the server
     */
    override fun onSuccess(priceMap: Map<String, Price>) {
        // If the instrument is missing from the map, null is passed on here rather than reported
        // as an error.
        val price = priceMap[instrument.v()]

        // The calculation and the delivery of its result, including to callback, are handled by
        // the service; this method does not call callback on success.
        api.invokeCalculateUnitValue(
            numberOfUnits = units,
            price = price,
            tradingSide = tradingSide.e(),
            conversionRate = conversionRate,
            callback = callback)
    }

    /**
     * Reports any error that occurs.
     *
     * @param e the error that occurred
     */
    override fun onError(e: Exception) {
        callback.onError(e)
    }

}
