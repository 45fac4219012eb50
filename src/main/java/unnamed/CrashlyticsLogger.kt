/*
 * Forwards errors and info messages to a logger looked up by one fixed tag on every access.
 */
package unnamed

object CrashlyticsLogger {
    val instance: CrashlyticsLogger get() = this

    val logger: Logger.Tagged
        get() = Logger.tag("__CRASHLYTICS__")

    fun logError(throwable: Throwable, message: String) {
        logger.e(throwable, message)
    }

    fun logMessage(message: String) {
        logger.i(message)
    }

}
