/*
 * Holds one order plan line (prices, product version and two SKU lists), which Moshi serializes
 * through a generated adapter.
 */
package io.drarino.common.network.entities

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class UserOrderPlanItem(
    val currency: String,
    val productId: String,
    val productVersion: Long,
    val quantity: Double,
    val totalItemPrice: Double,
    val skus: List<UserProductSKU>,
    val filteredSkus: List<UserProductSKUFiltered>
)
