/*
 * Replaces nothing and adds a User-Agent header to every request. The header is rebuilt on each
 * call from stored location preferences, build properties and NetworkAddress. Each field becomes a
 * "name: value; " segment inside the parentheses, e.g. "turbo/1.5.7 (version: 1.5.7; build: 534;
 * platform: android; os: ...; model: ...; ip: ...; device: ...; client_lat: ...; ...) AHC/9".
 */
package io.drarino.common.network.interceptors

import android.os.Build
import io.drarino.common.model.Model
import io.drarino.common.network.helpers.NetworkAddress
import okhttp3.Interceptor
import okhttp3.Response
import java.io.IOException

internal class HeaderInterceptor : Interceptor {

    @Throws(IOException::class)
    override fun intercept(chain: Interceptor.Chain): Response {
        val builder = chain.request().newBuilder()
        builder.addHeader("User-Agent", userAgent)
        return chain.proceed(builder.build())
    }

    private val userAgent: String
        get() {
            val location = Model.shared.preferences.userLocation.value
            // A blank stored time, or a null coordinate, is reported as "unknown" so the segment
            // is never empty.
            val time = Model.shared.preferences.userLocationTime.value.ifBlank {
                "unknown"
            }
            val latitude = location.latitude?.toString() ?: "unknown"
            val longitude = location.longitude?.toString() ?: "unknown"
            val model = "model: ${android.os.Build.MODEL}$SEPARATOR"
            val os = "os: ${Build.VERSION.RELEASE} ${Build.VERSION.CODENAME}$SEPARATOR"
            val ip = "ip: ${NetworkAddress.localIPAddress}$SEPARATOR"
            // Uses the colon-free MAC form, so a missing wlan0 appears as "020000000000".
            val device = "device: ${NetworkAddress.macAddressCleared}$SEPARATOR"
            val client = "client_lat: $latitude$SEPARATOR" + "client_lon: $longitude$SEPARATOR" +
                    "client_location_date: $time$SEPARATOR"

            return "turbo/${clearVersionName()} " +
                    "(version: 1.5.7; " +
                    "build: 534; " +
                    "platform: android; $os$model$ip$device$client" +
                    ") AHC/9"
        }

    // Drops any "-suffix" from the version name
    private fun clearVersionName() = "1.5.7".let {
        // Cuts at the first dash: "1.5.7-beta" becomes "1.5.7", and a name with no dash is
        // returned unchanged.
        if (it.contains("-")) it.substring(0, it.indexOf('-')) else it
    }

    companion object {

        private const val SEPARATOR = "; "
    }
}
