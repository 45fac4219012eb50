package unnamed

/**
 * What the review prompt rule rests on: executed orders recorded, and whether the prompt was shown.
 */
interface AppReviewState {
    fun recordOrdersExecuted()

    fun shouldShowReviewPrompt(): Boolean

    fun markReviewPrompted()
}
