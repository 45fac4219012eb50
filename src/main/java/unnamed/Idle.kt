package unnamed

/**
 * No review dialog is asked for.
 */
object Idle : AppReviewEvent
