/*
 * A price with its currency; JSON carries total under the key amount.
 */
package io.drarino.common.network.entities

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class UserProductPrice(
    @Json(name = "amount")
    val total: Double,
    val currency: String
)
