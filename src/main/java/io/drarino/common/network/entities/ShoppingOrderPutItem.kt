/*
 * Holds one order item's product id, price and quantity, with a Moshi-generated JSON adapter.
 */
package io.drarino.common.network.entities

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class ShoppingOrderPutItem(
        var productId: String,
        var price: Double,
        var quantity: Int
)
