/*
 * Transaction list container; an absent key defaults to an empty list.
 */
package io.drarino.common.network.entities

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class UserTransactionsEmbedded(
    val transactions: List<UserTransactionsItem>? = emptyList()
)
