package io.drarino.common.network.entities

import com.squareup.moshi.JsonClass

/**
 * Single transaction item.
 */
@JsonClass(generateAdapter = true)
data class UserTransactionsItem(
    val txItemId: String? = null,
    val productId: String? = null,
    val amount: Double? = null,
    val txSide: String? = null,
    val txType: UserTransactionsType? = null,
    val updatedAt: Long? = null,
    val extra: UserTransactionsExtra? = null
)
