/*
 * Holds one product record as exchanged in JSON. The product ID, name, category string, unit and
 * price are required, and the other fields may be null.
 */
package io.drarino.common.network.entities

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class ShoppingProduct(
    var productId: String,
    var productName: String,
    var productCategory: String,
    var vendorProductId: String?,
    var vendorPlaceId: String?,
    var vendor: String?,
    var unit: String,
    var price: Double,
    var createdAt: Long?,
    var updatedAt: Long?,
    var deleted: Boolean?,
    var extra: ShoppingProductExtra?
)
