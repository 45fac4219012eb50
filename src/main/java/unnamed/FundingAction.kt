package unnamed

/**
 * A funding action of the web funding pages; its key is the place that the funding URL opens.
 */
open class FundingAction(val key: String) {
    fun url(): String = key
}
