/*
 * One pump as read from JSON, with the wire names gasPumpId, vendorGasPumpNumber and _embedded
 * mapped onto shorter properties; a missing status defaults to UNDEFINED's string.
 */
package io.drarino.common.network.entities

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class GasStationPump(
    @Json(name = "gasPumpId")
    val id: String,
    @Json(name = "vendorGasPumpNumber")
    val number: Int,
    val status: String = GasStationPumpStatus.UNDEFINED.string,
    @Json(name = "_embedded")
    val embedded: GasStationPumpEmbedded
)
