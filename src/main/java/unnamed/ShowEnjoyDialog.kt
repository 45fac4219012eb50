package unnamed

/**
 * Ask the user whether they enjoy the app (the first step of the review prompt).
 */
object ShowEnjoyDialog : AppReviewEvent
