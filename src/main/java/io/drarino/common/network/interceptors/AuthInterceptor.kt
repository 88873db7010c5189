/*
 * Adds a bearer Authorization header carrying the stored user token to outgoing requests. Requests
 * whose path matches one of the excluded patterns are passed on untouched.
 */
package io.drarino.common.network.interceptors

import io.drarino.common.model.Model
import okhttp3.Interceptor
import okhttp3.Response
import java.io.IOException

internal class AuthInterceptor : Interceptor {

    /**
     * A match is a substring anywhere in the encoded path, so "/v1/anonymous/login" is excluded.
     */
    private val patterns: List<String> = listOf(
        "localizations",
        "anonymous",
    )

    @Throws(IOException::class)
    override fun intercept(chain: Interceptor.Chain): Response {
        if (exclude(chain.request().url.encodedPath)) {
            return chain.proceed(chain.request())
        }
        val token = Model.shared.preferences.userToken.value
        val builder = chain.request().newBuilder()
        // With a blank token, the request goes out without any Authorization header.
        if (token.isNotBlank()) {
            builder.addHeader("Authorization", "Bearer $token")
        }
        return chain.proceed(builder.build())
    }

    private fun exclude(url: String) = patterns.any { url.contains(it) }
}
