package unnamed

import java.util.UUID

internal class RequestDisposable(
    val requestId: UUID,
    val target: Target<*>
) : Disposable {
    /**
     * True when the target's view is no longer running the request with [requestId].
     */
    val isStale: Boolean
        get() = RequestTracker.requestManager(target.getView()).currentRequestId() != requestId

    override fun dispose() {
        // Avoids disposing a newer request that has since replaced this one on the view.
        if (isStale) return
        RequestTracker.requestManager(target.getView()).dispose()
    }
}
