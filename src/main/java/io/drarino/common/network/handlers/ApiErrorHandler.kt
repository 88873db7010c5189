/*
 * Turns errors from Retrofit calls into the error a Single emits. For HTTP failures it also logs
 * the request, may report it to the logs service and may switch app-wide state. The four public
 * wrappers differ only in the flag they pass to one shared translator: track every HTTP error,
 * ignore server outages, or skip the logout path for authorization calls. HTTP errors with a body
 * come back as TurboException, and everything else is returned unchanged.
 */
package io.drarino.common.network.handlers

import android.util.Log
import com.squareup.moshi.Moshi
import io.drarino.common.helpers.TurboException
import io.drarino.common.model.Model
import io.drarino.common.model.ModelState
import io.drarino.common.network.entities.TurboError
import io.drarino.common.services.logs.helpers.LogsErrorType
import io.reactivex.rxjava3.core.Single
import retrofit2.HttpException

class ApiErrorHandler {
    fun <T : Any> handleSingle(throwable: Throwable): Single<T> =
        Single.error(handleApiException(throwable))

    fun <T : Any> handleSingleTrack(throwable: Throwable): Single<T> =
        Single.error(handleApiException(throwable, trackError = true))

    fun <T : Any> handleSingleMini(throwable: Throwable): Single<T> =
        Single.error(handleApiException(throwable, ignoreUnavailable = true))

    fun <T : Any> handleSingleAuth(throwable: Throwable): Single<T> =
        Single.error(handleApiException(throwable, authorization = true))

    private fun handleApiException(
        throwable: Throwable,
        trackError: Boolean = false,
        ignoreUnavailable: Boolean = false,
        authorization: Boolean = false,
    ): Throwable {
        if (throwable is HttpException) {
            val moshi = Moshi.Builder().build()
            val adapter = moshi.adapter(TurboError::class.java)

            val logs = mutableListOf<String>()

            val code = throwable.code().toString()
            // An OkHttp body can be read only once, so it is read here and reused below. A missing
            // body becomes an empty string.
            val errorBody = throwable.response()?.errorBody()?.string() ?: ""
            val url: String = throwable.response()?.raw()?.request?.url?.toString() ?: ""
            if (!url.isBlank()) logs.add("url: $url")
            val method: String = throwable.response()?.raw()?.request?.method ?: ""
            if (!method.isBlank()) logs.add("method: $method")
            logs.add("code: $code")
            var error: TurboError? = null
            if (!errorBody.isBlank()) {
                logs.add("response: $errorBody")
                // Parse failures are swallowed so that the raw body still reaches the caller
                // through the unknown branch at the end.
                error = try {
                    adapter.fromJson(errorBody)
                } catch (ignore: Throwable) {
                    null
                }
            }

            Log.d("ApiErrorHandler", logs.joinToString(separator = ", "))

            // When trackError is set, the error is reported here for every code. The branches
            // below then skip their own report, so each error is sent once.
            if (trackError) {
                Model.shared.logsService.trackError(LogsErrorType.API, logs)
            }

            when (throwable.code()) {
                // Any code from 500 to 600 lands here. With ignoreUnavailable, a 502 changes no
                // state and is not reported unless it was tracked above.
                503, in 500..600 -> {
                    if (!ignoreUnavailable) {
                        if (!trackError) {
                            Model.shared.logsService.trackError(LogsErrorType.API, logs)
                        }
                        Model.shared.state.value = ModelState.UNAVAILABLE_SERVICE
                    }
                }
                401, 403 -> {
                    if (!trackError) {
                        Model.shared.logsService.trackError(LogsErrorType.API, logs)
                    }
                    // Authorization calls keep the session even on 401 or 403. Other calls log out
                    // unless the parsed error names an unsupported app version.
                    if (!authorization) {
                        if (error?.error == "unsupported-app-version") {
                            Model.shared.state.value = ModelState.UNSUPPORTED_VERSION
                        } else {
                            Model.shared.authService.logOut()
                        }
                    }
                }
            }
            error?.let {
                return TurboException(throwable.code(), it)
            }
            // A body that did not parse, such as plain text, is wrapped with "unknown" and the raw
            // body as its values. An empty body returns the HttpException itself.
            if (errorBody.isNotBlank()) {
                return TurboException(throwable.code(), TurboError("unknown", errorBody))
            }
        }
        return throwable
    }
}
