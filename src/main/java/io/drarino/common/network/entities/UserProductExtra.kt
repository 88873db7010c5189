/*
 * Holds one product's settings as read from JSON, with each property given a default so that a
 * missing key falls back to it.
 */
package io.drarino.common.network.entities

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class UserProductExtra(
    @Json(name = "min") val minQuantity: Double = 10.0,
    @Json(name = "max") val maxQuantity: Double = 1000.0,
    val images: Map<String, String> = emptyMap(),
    val priority: Int = 0,
    val averagePrice: Double = 0.0,
    @Json(name = "defaultAmount") val defaultQuantity: Double = 30.0,
    @Json(name = "voucherDisabled") val promoNotApplicable: Boolean = false,
    @Json(name = "description") val descriptionKey: String? = null,
    @Json(name = "detailsTitle") val detailsTitleKey: String? = null,
    @Json(name = "listUptitle") val listUptitleKey: String? = null,
    var discounts: Map<String, Double>? = emptyMap(),
)
