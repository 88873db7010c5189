/*
 * Holds a pump's supported fuel type names, an empty list when the JSON omits them.
 */
package io.drarino.common.network.entities

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class GasStationPumpEmbedded(
    @Json(name = "supportedFuelTypes")
    val fuelTypes: List<String> = emptyList()
)
