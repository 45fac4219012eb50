/*
 * Closes a possibly null resource. If an earlier error is passed in, any failure while closing is
 * attached to it as suppressed.
 */
package unnamed

fun <T : AutoCloseable?> T.closeFinally(cause: Throwable?) = when {
    this == null -> Unit
    cause == null -> close()
    else ->
        try {
            close()
        } catch (closeException: Throwable) {
            cause.addSuppressed(closeException)
        }
}
