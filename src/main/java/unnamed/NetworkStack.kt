package unnamed

import com.android.volley.Header
import com.android.volley.Request
import com.android.volley.toolbox.BaseHttpStack
import com.android.volley.toolbox.HttpResponse
import java.util.concurrent.TimeUnit
import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.OkHttpClient
import okhttp3.RequestBody.Companion.toRequestBody

/**
 * The HTTP stack under the Volley queues of the trading networks (NetworkHolder, ApiClient) and of
 * ProprietaryClient: each request goes out through one OkHttpClient, which getClient hands out so
 * the app can reach its connections.
 */
class NetworkStack @JvmOverloads constructor(
    private val client: OkHttpClient = OkHttpClient()
) : BaseHttpStack() {

    fun getClient(): OkHttpClient = client

    override fun executeRequest(request: Request<*>, additionalHeaders: Map<String, String>): HttpResponse {
        val timeout = request.timeoutMs.toLong()
        val httpClient = client.newBuilder()
            .connectTimeout(timeout, TimeUnit.MILLISECONDS)
            .readTimeout(timeout, TimeUnit.MILLISECONDS)
            .writeTimeout(timeout, TimeUnit.MILLISECONDS)
            .build()
        val builder = okhttp3.Request.Builder().url(request.url)
        for ((name, value) in request.headers) builder.header(name, value)
        for ((name, value) in additionalHeaders) builder.header(name, value)
        val body = request.body
        val method = when (request.method) {
            // A GET goes out as GET (Volley sends no body with it, e.g. the client token request's "{}").
            Request.Method.GET -> "GET"
            Request.Method.DEPRECATED_GET_OR_POST -> if (body == null) "GET" else "POST"
            Request.Method.POST -> "POST"
            Request.Method.PUT -> "PUT"
            Request.Method.DELETE -> "DELETE"
            Request.Method.HEAD -> "HEAD"
            Request.Method.OPTIONS -> "OPTIONS"
            Request.Method.TRACE -> "TRACE"
            Request.Method.PATCH -> "PATCH"
            else -> throw IllegalStateException("Unknown method type " + request.method)
        }
        val needsBody = method == "POST" || method == "PUT" || method == "PATCH"
        val requestBody = if (body != null && method != "GET" || needsBody) {
            (body ?: ByteArray(0)).toRequestBody(request.bodyContentType.toMediaTypeOrNull())
        } else {
            null
        }
        builder.method(method, requestBody)
        val response = httpClient.newCall(builder.build()).execute()
        val headers = ArrayList<Header>()
        for ((name, value) in response.headers) headers.add(Header(name, value))
        val bytes = response.body?.bytes()
        response.close()
        return if (bytes == null) HttpResponse(response.code, headers)
        else HttpResponse(response.code, headers, bytes)
    }
}
