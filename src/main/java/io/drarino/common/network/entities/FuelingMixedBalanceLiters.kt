/*
 * Carries a single required liters amount, read from a JSON number.
 */
package io.drarino.common.network.entities

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class FuelingMixedBalanceLiters(
  val liters: Double
)
