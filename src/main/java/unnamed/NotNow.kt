package unnamed

/**
 * The user put the review off for now.
 */
object NotNow : AppReviewEvent
