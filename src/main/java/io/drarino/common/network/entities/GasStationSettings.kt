package io.drarino.common.network.entities

import com.squareup.moshi.JsonClass

/**
 * Settings for station.
 */
@JsonClass(generateAdapter = true)
data class GasStationSettings(
    val colors: Map<String, String> = emptyMap(),
    val pictures: Map<String, String> = emptyMap()
)
