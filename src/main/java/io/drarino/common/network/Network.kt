/*
 * Builds the HTTP stack and tracks connectivity. Constructing a Network asks the system for a
 * Wi‑Fi or cellular network with internet capability and registers a callback that writes true or
 * false into isNetworkAvailable as that network appears or is lost. It then assembles an OkHttp
 * client, with auth and header interceptors always and inspection interceptors only in debug
 * builds, and passes it to Api.create. The resulting api and a new ApiErrorHandler are exposed as
 * read-only properties.
 */
package io.drarino.common.network

import android.content.Context
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.net.NetworkRequest
import com.chuckerteam.chucker.api.ChuckerInterceptor
import io.drarino.common.helpers.ObservableData
import io.drarino.common.network.api.Api
import io.drarino.common.network.handlers.ApiErrorHandler
import io.drarino.common.network.interceptors.AuthInterceptor
import io.drarino.common.network.interceptors.CurlInterceptor
import io.drarino.common.network.interceptors.HeaderInterceptor
import io.drarino.common.network.interceptors.LoggingInterceptor
import io.drarino.turbo.BuildConfig
import java.util.concurrent.TimeUnit
import okhttp3.OkHttpClient
import okhttp3.logging.HttpLoggingInterceptor

class Network(context: Context) {

    /**
     * Starts false, so observers see no connectivity until the first onAvailable arrives; because
     * it is a var, replacing the holder sends later updates to the new holder, and observers of
     * the old one stop receiving them.
     */
    var isNetworkAvailable: ObservableData<Boolean> = ObservableData(false)

    /**
     * Listing both transports makes either one satisfy the request, so a device on Wi‑Fi or on
     * mobile data alone both count as available.
     */
    private val networkRequest: NetworkRequest = NetworkRequest.Builder()
        .addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)
        .addTransportType(NetworkCapabilities.TRANSPORT_WIFI)
        .addTransportType(NetworkCapabilities.TRANSPORT_CELLULAR)
        .build()

    /**
     * Without a handler argument, the system delivers these callbacks on its own connectivity
     * thread rather than the main thread, so writes to isNetworkAvailable happen off the UI
     * thread.
     */
    private val networkCallback = object : ConnectivityManager.NetworkCallback() {
        override fun onAvailable(network: android.net.Network) {
            super.onAvailable(network)

            isNetworkAvailable.value = true
        }

        // Fires when the network serving this request goes away; if the other transport then takes
        // over, onAvailable fires again and the flag returns to true.
        override fun onLost(network: android.net.Network) {
            super.onLost(network)

            isNetworkAvailable.value = false
        }
    }

    val api: Api
    val apiErrorHandler: ApiErrorHandler

    init {
        try {
            // requestNetwork does more than listen: it asks the system to satisfy the request and
            // to keep a matching network up while the callback stays registered.
            val getConnectivityManager = context.getSystemService(ConnectivityManager::class.java) as ConnectivityManager
            getConnectivityManager.requestNetwork(networkRequest, networkCallback)
        } catch (e: Throwable) {
        }


        // Application interceptors run in the order added, so auth runs before header handling on
        // every request and before any debug interceptors; only the read timeout is raised to 60
        // s, and connect and write keep OkHttp's 10 s defaults.
        val client = OkHttpClient.Builder()
            .addInterceptor(AuthInterceptor())
            .addInterceptor(HeaderInterceptor())
            .readTimeout(60, TimeUnit.SECONDS)

        // Because the logging interceptor is a network interceptor, it sees the request as finally
        // sent, including headers added by the application interceptors; at BODY level it logs
        // full request and response bodies.
        if (BuildConfig.DEBUG_ENABLE) {
            val loggingInterceptor = HttpLoggingInterceptor(LoggingInterceptor())
            loggingInterceptor.level = HttpLoggingInterceptor.Level.BODY

            client.addInterceptor(CurlInterceptor())
            client.addInterceptor(ChuckerInterceptor(context))
            client.addNetworkInterceptor(loggingInterceptor)
        }

        // The interceptor list is fixed when build() runs here, so later changes to the builder do
        // not reach this Api.
        api = Api.create(client.build())
        apiErrorHandler = ApiErrorHandler()
    }
}
