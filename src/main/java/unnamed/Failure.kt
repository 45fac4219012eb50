/*
 * A failed Outcome that holds its final exception; only code in this module can construct it.
 */
package unnamed

class Failure<T> internal constructor(
  val finalException: Throwable
) : Outcome<T>()
