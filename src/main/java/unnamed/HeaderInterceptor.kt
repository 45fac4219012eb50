package unnamed

import okhttp3.Interceptor
import okhttp3.Response

/**
 * Adds the app's fixed headers to every request of an OkHttp client.
 */
class HeaderInterceptor(private val headers: Map<String, String>) : Interceptor {
    override fun intercept(chain: Interceptor.Chain): Response {
        val builder = chain.request().newBuilder()
        for ((name, value) in headers) builder.header(name, value)
        return chain.proceed(builder.build())
    }
}
