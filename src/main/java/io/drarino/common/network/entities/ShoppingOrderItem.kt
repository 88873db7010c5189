/*
 * Holds one line of a shopping order for Moshi JSON; all six properties are required and non-null.
 */
package io.drarino.common.network.entities

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class ShoppingOrderItem(
    var productId: String,
    var vendorProductId: String,
    var productName: String,
    var unit: String,
    var price: Double,
    var quantity: Int
)
