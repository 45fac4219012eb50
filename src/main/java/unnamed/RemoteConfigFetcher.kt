package unnamed

/**
 * Fetches and activates the remote config; the callback tells whether the fetch succeeded.
 */
interface RemoteConfigFetcher {
    fun fetch(callback: (Boolean) -> Unit)
}
