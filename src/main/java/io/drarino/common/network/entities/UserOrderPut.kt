/*
 * Request body pairing one order item with an optional voucher id.
 */
package io.drarino.common.network.entities

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
public data class UserOrderPut(val item: UserOrderItem, val voucherId: String?)
