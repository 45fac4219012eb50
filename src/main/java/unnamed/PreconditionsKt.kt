package unnamed

/** Throws an [IllegalArgumentException] with the given [message]. */
fun failIllegalArgument(message: String) {
  // Always throws, so a call never returns normally.
  throw IllegalArgumentException(message)
}

/**
 * Throws an [IllegalStateException] with the given [message].
 */
fun failIllegalState(message: String) {
  // Same as above, but for invalid state rather than input.
  throw IllegalStateException(message)
}
