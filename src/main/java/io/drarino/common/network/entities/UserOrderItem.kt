/*
 * Holds one ordered product; only totalItemPrice may be null, and its adapter rejects any other
 * field when absent or null.
 */
package io.drarino.common.network.entities

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class UserOrderItem(
    val productId: String,
    val productVersion: Long,
    val quantity: Double,
    val totalItemPrice: Double?,
    val currency: String,
)
