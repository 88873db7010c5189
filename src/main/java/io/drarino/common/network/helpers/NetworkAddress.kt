/*
 * Reads the device's network identity from the platform's network interfaces. It provides a MAC
 * address, either with or without colons, and the first non-loopback IPv4 address. Each getter
 * enumerates the interfaces again on every read, so nothing is cached. Failures come back as fixed
 * strings instead of exceptions.
 */
package io.drarino.common.network.helpers

import java.net.Inet4Address
import java.net.NetworkInterface
import java.util.Collections

internal object NetworkAddress {

    private const val EMPTY_MAC: String = "02:00:00:00:00:00"
    private const val MAC_ERROR: String = "Can't get MacAddress"
    private const val IP_ERROR: String = "Can't get ip"
    private const val MAC_PREFIX: String = "%02X:"
    private const val WLAN_0: String = "wlan0"

    /**
     * Looks only at the interface named wlan0, ignoring case. Each byte becomes two uppercase hex
     * digits followed by a colon, and the last colon is then dropped, so bytes 0x0A, 0xFF give
     * "0A:FF". It returns "" when that interface has no hardware address, EMPTY_MAC when there is
     * no wlan0, and MAC_ERROR on any exception.
     */
    private val macAddress: String
        get() {
            try {
                val all: List<NetworkInterface> = Collections.list(NetworkInterface.getNetworkInterfaces())
                for (nif: NetworkInterface in all) {
                    if (nif.name.equals(WLAN_0, true)) {
                        val macBytes: ByteArray = nif.hardwareAddress ?: return ""

                        val result = StringBuilder()

                        for (b in macBytes) {
                            result.append(String.format(MAC_PREFIX, b))
                        }

                        if (result.isNotEmpty()) {
                            result.deleteCharAt(result.length - 1)
                        }

                        return result.toString()
                    }
                }

                return EMPTY_MAC
            } catch (ignore: Exception) {
                return MAC_ERROR
            }
        }

    /**
     * The fallback strings pass through unchanged apart from their colons, so EMPTY_MAC becomes
     * "020000000000".
     */
    val macAddressCleared: String
        get() = macAddress.replace(":", "")

    /**
     * Returns the first IPv4 address that is not loopback, in enumeration order. It returns ""
     * when there is none and IP_ERROR on any Throwable.
     */
    val localIPAddress: String
        get() {
            try {
                val en = NetworkInterface.getNetworkInterfaces()
                while (en.hasMoreElements()) {
                    val intf = en.nextElement()
                    val enumIpAddr = intf.inetAddresses
                    while (enumIpAddr.hasMoreElements()) {
                        val inetAddress = enumIpAddr.nextElement()
                        if (inetAddress.isLoopbackAddress) {
                            continue
                        }
                        if (inetAddress is Inet4Address) {
                            return inetAddress.hostAddress ?: ""
                        }
                    }
                }
                return ""
            } catch (ignore: Throwable) {
                return IP_ERROR
            }
        }
}
