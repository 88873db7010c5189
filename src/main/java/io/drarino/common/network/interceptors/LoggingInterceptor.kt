/*
 * Acts as the sink for OkHttp's HttpLoggingInterceptor. Debug builds log every line. Other builds
 * replace any line mentioning Authorization, tokens or confirmation-codes with a redaction marker.
 */
package io.drarino.common.network.interceptors

import android.util.Log
import io.drarino.turbo.BuildConfig
import okhttp3.logging.HttpLoggingInterceptor

internal class LoggingInterceptor : HttpLoggingInterceptor.Logger {

    override fun log(message: String) {
        if (BuildConfig.DEBUG_ENABLE) {
            Log.d("LoggingInterceptor", message)
        } else if (message.contains("Authorization") ||
            message.contains("tokens") ||
            message.contains("confirmation-codes")) {
            Log.d("LoggingInterceptor", "***redacted***")
        } else {
            Log.d("LoggingInterceptor", message)
        }
    }
}
