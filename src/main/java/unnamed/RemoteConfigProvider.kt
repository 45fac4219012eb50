package unnamed

/**
 * A source of remote configuration values, read by key.
 */
interface RemoteConfigProvider {
    fun getString(key: String): String
}
