/*
 * Holds optional promotion details for a SKU, each defaulting to null; the JSON keys differ from
 * the property names, for example voucherText maps to promoTextKey.
 */
package io.drarino.common.network.entities

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class UserProductSKUExtra(
        @Json(name = "discountPercent") val promoDiscountPercent: Double? = null,
        @Json(name = "voucherText") val promoTextKey: String? = null,
        @Json(name = "minItemOrderedQuantity") val promoRequiredMinQuantity: Double? = null,
        @Json(name = "requiredPromoId") val requiredPromoId: String? = null)
