/*
 * Holds one gas station read from JSON, mapping the key gasStationId to id and _embedded to
 * embedded; when the JSON lacks them, fuelTypes becomes an empty list and availableServices
 * becomes null.
 */
package io.drarino.common.network.entities

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass
import java.util.Collections

@JsonClass(generateAdapter = true)
data class GasStationMinimum(
  @Json(name = "gasStationId") val id: String,
  val latitude: Double,
  val longitude: Double,
  val locationId: String?,
  val activated: Boolean?,
  val fuelTypes: List<String> = Collections.emptyList(),
  val  publicBrand: String?,
  @Json(name = "_embedded") val embedded: GasStationEmbedded,
  val availableServices: GasStationAvailableServices? = null
)
