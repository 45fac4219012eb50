package unnamed

/**
 * A step of the rate-the-app prompt that AppReviewViewModel hands to its UI.
 */
sealed interface AppReviewEvent
