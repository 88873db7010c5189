/*
 * Holds an order plan whose four fields are all non-null, unlike UserOrder.
 */
package io.drarino.common.network.entities

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class UserOrderPlan(
    val currency: String,
    val item: UserOrderPlanItem,
    val totalAmount: Double,
    val voucherId: String
)
