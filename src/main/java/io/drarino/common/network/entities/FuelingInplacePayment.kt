/*
 * Has a required cardBindingId and two optional strings that default to null.
 */
package io.drarino.common.network.entities

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class FuelingInplacePayment(
    val cardBindingId: String,
    val paymentSystem: String? = null,
    val paymentMethod: String? = null
)
