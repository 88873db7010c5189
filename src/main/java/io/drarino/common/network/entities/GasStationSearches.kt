/*
 * Search results, which fall back to an empty list when gasStations is absent.
 */
package io.drarino.common.network.entities

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class GasStationSearches(
    var gasStations: List<GasStationMinimum> = emptyList()
)
