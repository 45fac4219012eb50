package unnamed

import com.solnofen.fxtrade.core.network.model.RequestCacher
import okhttp3.Interceptor
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.Protocol
import okhttp3.Response
import okhttp3.ResponseBody.Companion.toResponseBody

/**
 * Serves a topical instruments request from its RequestCacher (the request's tag) while the cached
 * answer is valid; otherwise the request goes out and a successful answer is cached.
 */
class TopicalInstrumentsInterceptor : Interceptor {
    override fun intercept(chain: Interceptor.Chain): Response {
        val request = chain.request()
        val cacher = request.tag(RequestCacher::class.java) ?: return chain.proceed(request)
        cacher.getCachedResponse()?.let { cached ->
            return Response.Builder()
                .request(request)
                .protocol(Protocol.HTTP_1_1)
                .code(200)
                .message("OK")
                .body(cached.toResponseBody(JSON))
                .build()
        }
        val response = chain.proceed(request)
        if (!response.isSuccessful) return response
        val body = response.body?.string()
        cacher.cacheResponse(body)
        return response.newBuilder().body((body ?: "").toResponseBody(response.body?.contentType() ?: JSON)).build()
    }

    private companion object {
        val JSON = "application/json".toMediaType()
    }
}
