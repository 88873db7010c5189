/*
 * Optional promo details; possibleBenefit defaults to null when omitted.
 */
package io.drarino.common.network.entities

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class FuelingPromoExtra(
    val possibleBenefit: Double? = null
)
