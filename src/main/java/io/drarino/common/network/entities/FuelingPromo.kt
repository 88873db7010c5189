/*
 * Holds a fueling promo; extra defaults to null when omitted.
 */
package io.drarino.common.network.entities

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class FuelingPromo(
    val id: String,
    val extra: FuelingPromoExtra? = null,
    val active: Boolean
)
