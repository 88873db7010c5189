/*
 * JSON payload of card bindings, where an absent list defaults to null.
 */
package io.drarino.common.network.entities

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class UserCardBindings(
    val cardBindings: List<PaymentOptionCardBinding>? = null
)
