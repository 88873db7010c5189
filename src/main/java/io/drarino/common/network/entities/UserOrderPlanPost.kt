/*
 * Holds an order item and a nullable voucherId for Moshi JSON serialization.
 */
package io.drarino.common.network.entities

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
class UserOrderPlanPost(
    val item: UserOrderItem,
    val voucherId: String?
)
