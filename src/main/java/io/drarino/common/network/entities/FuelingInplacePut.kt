/*
 * Holds the seven members of a fueling request with in-place payment; in JSON, none may be absent
 * or null.
 */
package io.drarino.common.network.entities

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class FuelingInplacePut(
  val fuelType: String,
  val amount: Double,
  val price: Double,
  val totalCost: Double,
  val gasStationId: String,
  val gasPumpId: String,
  val inplacePayment: FuelingInplacePayment
)
