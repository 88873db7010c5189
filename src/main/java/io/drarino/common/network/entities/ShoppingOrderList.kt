/*
 * Holds a list of orders that defaults to empty when absent.
 */
package io.drarino.common.network.entities

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class ShoppingOrderList(
    val orders: List<ShoppingOrder> = listOf()
)
