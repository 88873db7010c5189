/*
 * A SKU entry whose JSON keys skuId and skuType map to id and type; only id must be present, and
 * the others fall back to defaults.
 */
package io.drarino.common.network.entities

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class UserProductSKU(
    @Json(name = "skuId")
    val id: String,
    @Json(name = "skuType")
    val type: UserProductSKUType = UserProductSKUType.UNDEFINED,
    val quantity: Double = 1.0,
    val extra: UserProductSKUExtra? = null
)
