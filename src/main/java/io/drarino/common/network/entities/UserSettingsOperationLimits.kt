/*
 * Holds five numeric purchase and balance ceilings, serialized by its Moshi adapter.
 */
package io.drarino.common.network.entities

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class UserSettingsOperationLimits(
  val maxHoldOverhead: Double,
  val maxRemainingFuel: Double,
  val maxAccruedBonuses: Double,
  val maxDailyPurchasesAmount: Double,
  val maxSinglePurchaseAmount: Double,
)
