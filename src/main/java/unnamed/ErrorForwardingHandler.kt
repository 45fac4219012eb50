/*
 * Callback base that passes errors to an optional wrapped callback, if any.
 */
package unnamed

abstract class ErrorForwardingHandler<T>(val handler: TradeFacade.Callback<T>? = null):
    TradeFacade.Callback<T> {
    override fun onError(error: Exception?) {
        handler?.onError(error)
    }
}
