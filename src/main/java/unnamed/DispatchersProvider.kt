package unnamed

import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.Dispatchers

/**
 * The coroutine dispatchers the app runs its work on.
 */
open class DispatchersProvider {
    open fun main(): CoroutineDispatcher = Dispatchers.Main
    open fun io(): CoroutineDispatcher = Dispatchers.IO
    open fun background(): CoroutineDispatcher = Dispatchers.Default
}
