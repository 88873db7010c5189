/*
 * Response wrapper whose JSON key "_embedded" maps to embedded, null when absent.
 */
package io.drarino.common.network.entities

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class UserTransactions(
    @Json(name = "_embedded")
    val embedded: UserTransactionsEmbedded? = null
)
