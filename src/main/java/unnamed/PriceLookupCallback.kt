package unnamed

import com.solnofen.fxtrade.sdk.FxClientError
import com.solnofen.fxtrade.sdk.Price

/**
 * Narrows a response holding many prices down to the single price for one instrument, so a
 * price-map request can serve a caller that asked for one price.
 */
internal class PriceLookupCallback(

    /** The instrument to get the price for */
    private val instrument: String,

    /** The callback to invoke with the instrument price */
    private val callback: Callback<Price>

) : Callback<Map<String, Price>> {

    /**
     * Invoked when the price list is successfully loaded.  Picks out the price requested, and passes
     * it to the original callback specified for the price fetch request, or reports an error if the
     * expected price was not contained in the server response.
     *
     * @param priceMap the prices loaded by the server
     */
    override fun onSuccess(priceMap: Map<String, Price>) {
        // A key absent from the map yields null. That case is reported below as an unexpected
        // response instead of being forwarded.
        val price = priceMap[instrument]

        if (price != null) {
            callback.onSuccess(price)
        } else {
            callback.onError(
                FxClientError(
                    FxClientError.ErrorCode.UNEXPECTED_RESPONSE,
                    "Expected price was not returned"))
        }
    }

    /**
     * Reports the error received from the server to the original callback.
     *
     * @param e the error that occurred
     */
    override fun onError(e: Exception) {
        callback.onError(e)
    }

}
