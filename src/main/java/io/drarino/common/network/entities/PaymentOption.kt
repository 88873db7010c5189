/*
 * Holds one payment choice with defaults for every field; fromBalance builds the account balance
 * option at priority zero with no extension.
 */
package io.drarino.common.network.entities

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
class PaymentOption(
        val system: String = "",
        val method: String = "",
        val priority: Long = 0,
        val extension: PaymentOptionExtension? = null
) {

    companion object {
        fun fromBalance(): PaymentOption {
            return PaymentOption("account", "balance", 0, null)
        }
    }

}
