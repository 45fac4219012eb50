package unnamed

/**
 * A one-argument function: NetworkMonitor's connectivity listeners (Boolean -> Unit) and the other
 * listeners that are called as `callback(value)`.
 */
typealias Callback<T, R> = (T) -> R
