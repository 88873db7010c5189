/*
 * Describes a gas station as Moshi reads it, mapping JSON keys such as gasStationId and _embedded
 * onto shorter property names.
 */
package io.drarino.common.network.entities

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

/**
 * Non-null properties without defaults, such as id, brand, latitude and embedded, must be present
 * in the JSON, while the collections default to empty when their keys are absent.
 */
@JsonClass(generateAdapter = true)
data class GasStation(
    @Json(name = "gasStationId") val id: String,
    @Json(name = "vendorGasStationId") val vendorId: String?,
    @Json(name = "gasStationName") val name: String?,
    @Json(name = "gasStationType") val type: String?,
    val brand: String,
    val subnet: String?,
    val address: String,
    val latitude: Double,
    val longitude: Double,
    val locationId: String?,
    val activated: Boolean?,
    val fuelTypes: List<String> = emptyList(),
    val fuelingLimits: Map<String, RefuelLimit> = emptyMap(),
    val userFuelingLimits: Map<String, List<RefuelLimit>> = emptyMap(),
    @Json(name = "_embedded") val embedded: GasStationEmbedded,
    val publicBrand: String?,
    val takeOffMode: String?,
)
