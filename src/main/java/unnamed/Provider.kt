package unnamed

/**
 * Supplies a value on each call (the *Provider objects of the trade tickets hand out a new holder).
 */
fun interface Provider<T> {
    operator fun invoke(): T
}
