/*
 * Describes a saved bank card read from JSON, where only bindingType may be absent or null.
 */
package io.drarino.common.network.entities

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class PaymentOptionBankCard(
        val maskedPan: String,
        val expirationDateMonth: String,
        val expirationDateYear: String,
        val bindingType: String?,
        val paymentSystem: String
)
