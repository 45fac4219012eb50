package unnamed

/**
 * A callback whose errors are only logged; subclasses handle the result.
 */
abstract class DefaultCallback<T> : TradeFacade.Callback<T> {
    override fun onError(error: Exception) {
        Logger.e(error, "Request failed")
    }
}
