/*
 * Logs each request as an equivalent curl command when DEBUG_ENABLE is set, then passes the
 * request on unchanged. The command is built from the URL, the method, the headers and the body,
 * in that order.
 */
package io.drarino.common.network.interceptors

import android.util.Log
import io.drarino.turbo.BuildConfig
import okhttp3.Interceptor
import okhttp3.Request
import okhttp3.RequestBody
import okhttp3.Response
import okio.Buffer
import java.io.IOException

internal class CurlInterceptor : Interceptor {

    @Throws(IOException::class)
    override fun intercept(chain: Interceptor.Chain): Response {
        val request: Request = chain.request()
        if (BuildConfig.DEBUG_ENABLE) {
            Log.d("CurlInterceptor", getCurlString(request))
        }
        return chain.proceed(request)
    }

    private fun getCurlString(request: Request): String {
        var result = "curl '${request.url}' "

        // METHOD
        val method = request.method
        // GET is curl's default, so it gets no flag. HEAD uses --head, and every other method is
        // given explicitly with -X.
        result += if (method == "HEAD") " --head" else ""
        result += if (method != "GET" && method != "HEAD") "-X $method " else ""

        // HEADERS
        request.headers.toMultimap().forEach { entry ->
            val key = entry.key
            val value = entry.value

            // A header with several values is printed once, with the values joined by ";".
            val str = if (!BuildConfig.DEBUG_ENABLE && (key.contains("authorization") || key.contains("token"))) {
                "-H '$key: ***redacted***' "
            } else {
                "-H '$key: ${value.joinToString(";")}' "
            }

            result += str
        }

        // The Content-Type comes from the body rather than the header list, so it is appended here
        // as its own -H flag.
        request.body?.let { body ->
            body.contentType()?.let { result += "-H 'Content-Type: $it' " }

            // BODY
            result += "-d '${bodyToString(body)}'"
        }

        return result
    }

    /**
     * Serializes the body by writing it into an in-memory buffer and decoding that buffer as
     * UTF-8. An IOException yields placeholder text, so the log line is still produced.
     */
    private fun bodyToString(request: RequestBody): String = try {
        val buffer = Buffer()
        request.writeTo(buffer)
        buffer.readUtf8()
    } catch (e: IOException) {
        "bodyToString exception"
    }
}
