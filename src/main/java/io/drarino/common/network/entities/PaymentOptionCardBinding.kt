/*
 * Pairs a card binding id with its required payment extension.
 */
package io.drarino.common.network.entities

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class PaymentOptionCardBinding(
        val id: String,
        val extension: PaymentOptionExtension
)
