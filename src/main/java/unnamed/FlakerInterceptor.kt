package unnamed

import java.io.IOException
import kotlin.random.Random
import okhttp3.Interceptor
import okhttp3.Response

/**
 * Applies the network simulator ([Flaker]) to each request: the delay first, then the failure
 * rate; with the simulator off, requests pass unchanged.
 */
class FlakerInterceptor private constructor(private val random: Random) : Interceptor {

    override fun intercept(chain: Interceptor.Chain): Response {
        if (Flaker.enabled) {
            val delay = Flaker.delayMillis
            if (delay > 0) {
                Thread.sleep(delay)
            }
            if (random.nextInt(100) < Flaker.failurePercent) {
                throw IOException("Network simulator: request to " + chain.request().url + " failed")
            }
        }
        return chain.proceed(chain.request())
    }

    class Builder {
        fun build(): FlakerInterceptor = FlakerInterceptor(Random.Default)
    }
}
