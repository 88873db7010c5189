/*
 * Holds one shopping order for Moshi JSON: orderId, status and items are required, and every other
 * property is nullable and defaults to null.
 */
package io.drarino.common.network.entities

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class ShoppingOrder(
    var orderId: String,
    var status: String,
    var vendorOrderId: String? = null,
    var vendorPlaceId: String? = null,
    var vendor: String? = null,
    var items: List<ShoppingOrderItem>,
    var userId: String? = null,
    var fuelingId: String? = null,
    var totalCost: Double? = null,
    var itemsQuantity: Int? = null,
    var failedReason: String? = null,
    var createdAt: Long? = null,
    var updatedAt: Long? = null,
)
