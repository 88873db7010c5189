/*
 * Holds one order as exchanged in JSON; every field is nullable, so an absent or null key yields
 * null rather than an error.
 */
package io.drarino.common.network.entities

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class UserOrder(
    val orderId: String?,
    val orderStatus: UserOrderStatus?,
    val totalAmount: Double?,
    val userId: String?,
    val currency: String?,
    val item: UserOrderItem?,
    val quantity: Double?,
    val fuelType: String?
)
