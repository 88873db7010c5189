/*
 * Sorts each station into AVAILABLE, REGION_WRONG or FILTERED and wraps it in a
 * MapStationWithMarker. Besides the input Triple, it reads region lock, selected promo IDs and
 * user vouchers from shared preferences each time it runs, so their current values also shape the
 * result. It returns every station in input order, paired with the three status groups.
 */
package io.drarino.common.services.map

import io.drarino.common.model.Model
import io.drarino.common.network.entities.GasStationMinimum
import io.reactivex.rxjava3.functions.Function

internal object StationsUpdatesMapper : Function<Triple<List<String>, String, List<GasStationMinimum>>, Pair<List<MapStationWithMarker>, Triple<List<MapStationWithMarker>, List<MapStationWithMarker>, List<MapStationWithMarker>>>> {
    override fun apply(
        it: Triple<List<String>, String, List<GasStationMinimum>>
    ): Pair<List<MapStationWithMarker>, Triple<List<MapStationWithMarker>, List<MapStationWithMarker>, List<MapStationWithMarker>>> {
        val (fuelTypes, locationId, stations) = it
        val regionLocked: Boolean = Model.shared.preferences.regionLockedValue

        // Collect station IDs allowed by vouchers whose promo ID is selected on the map
        val allowedIds = ArrayList<String>()
        val selectedPromoIds = Model.shared.preferences.mapFuelLists.value.list
        for (v in Model.shared.preferences.userVouchers.value.vouchers) {
            if (selectedPromoIds.contains(v.promoId)) {
                allowedIds.addAll(v.allowedStations ?: listOf())
            }
        }
        // An empty list means no voucher restricts the stations; any ID in it limits the map to
        // the listed stations.
        val uniqueAllowed = allowedIds.distinct().toMutableList()

        val result = stations.map {
            // Stations start as FILTERED and leave that state only if every check below passes.
            var status = MapStationStatus.FILTERED

            val fuelsInStation = it.fuelTypes
            val fuels = fuelsInStation.filter { f -> fuelTypes.contains(f) }

            val voucherAllowsByStation = uniqueAllowed.isEmpty() || uniqueAllowed.contains(it.id)
            // With no fuels selected any station passes; otherwise at least one station fuel must
            // be selected. For example, selection [a] and station fuels [b] fail this check.
            val fuelMatchesSelection = !(fuels.isEmpty() && fuelTypes.isNotEmpty())
            // A null activated value counts as not activated, and a station that lists no fuels is
            // always filtered.
            if (voucherAllowsByStation && fuelMatchesSelection && it.activated == true && fuelsInStation.isNotEmpty()) {
                // Stations outside the current location ID are marked REGION_WRONG only while
                // region lock is on; when it is off, they are AVAILABLE.
                if (it.locationId != locationId && regionLocked) {
                    status = MapStationStatus.REGION_WRONG
                } else {
                    status = MapStationStatus.AVAILABLE
                }
            }

            // Only a null publicBrand falls back to "default"; a blank brand is kept as is.
            MapStationWithMarker(it.id, status, it, brand = it.publicBrand ?: "default")
        }

        // Every station has exactly one of the three statuses, so the three groups together hold
        // every station in result.
        val available = result.filter { r -> r.status == MapStationStatus.AVAILABLE }
        val region = result.filter { r -> r.status == MapStationStatus.REGION_WRONG }
        val filtered = result.filter { r -> r.status == MapStationStatus.FILTERED }

        return Pair(result, Triple(available, region, filtered))
    }
}
