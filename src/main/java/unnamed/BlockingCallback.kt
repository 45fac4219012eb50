package unnamed

import java.util.concurrent.CountDownLatch
import java.util.concurrent.TimeUnit
import java.util.concurrent.TimeoutException

/**
 * A callback the caller waits on: await() returns the result, or throws the reported error, or
 * TimeoutException when nothing arrived within timeoutMillis.
 */
class BlockingCallback<T>(private val timeoutMillis: Long) : TradeFacade.Callback<T> {
    private val latch = CountDownLatch(1)
    @Volatile private var result: T? = null
    @Volatile private var error: Exception? = null

    override fun onSuccess(response: T) {
        result = response
        latch.countDown()
    }

    override fun onError(error: Exception) {
        this.error = error
        latch.countDown()
    }

    fun await(): T? {
        if (!latch.await(timeoutMillis, TimeUnit.MILLISECONDS)) {
            throw TimeoutException("No answer within $timeoutMillis ms")
        }
        error?.let { throw it }
        return result
    }
}
