/*
 * Combines four inputs into one Triple of selected fuel types, location ID and stations, which is
 * the input StationsUpdatesMapper expects.
 */
package io.drarino.common.services.map

import io.drarino.common.network.entities.GasStationMinimum
import io.drarino.common.network.entities.GasStationSearches
import io.drarino.common.preferences.helpers.PreferencesList
import io.reactivex.rxjava3.functions.Function4

internal object StationsUpdatesCombiner : Function4<PreferencesList, String, Boolean, GasStationSearches, Triple<List<String>, String, List<GasStationMinimum>>> {
    override fun apply(
        fuelTypes: PreferencesList,
        locationId: String,
        flag: Boolean,
        gasStationSearches: GasStationSearches
    ): Triple<List<String>, String, List<GasStationMinimum>> {
        // Unwraps the preference list and the search result into plain lists; the location ID
        // passes through unchanged.
        return Triple(fuelTypes.list, locationId, gasStationSearches.gasStations)
    }
}
