/*
 * Orders stations nearest first by straight-line distance in meters from the given Location.
 */
package io.drarino.common.services.map

import android.location.Location
import io.drarino.common.network.entities.location
import kotlin.math.abs

internal class OpenClosestStationComparator(private val location: Location) : Comparator<MapStationWithMarker> {
    override fun compare(s1: MapStationWithMarker, s2: MapStationWithMarker): Int {
        // Stations at the same distance compare as equal, so their relative order is left to the
        // sort that uses this comparator.
        return compareValues(
            abs(s1.station.location.distanceTo(location)),
            abs(s2.station.location.distanceTo(location))
        )
    }
}
