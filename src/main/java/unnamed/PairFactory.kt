package unnamed

/**
 * Makes the pairs that the alert parsers destructure.
 */
object PairFactory {
    @JvmStatic
    fun <A, B> create(first: A, second: B): Pair<A, B> = Pair(first, second)
}
