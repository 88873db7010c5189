/*
 * Pairs a gas station's data with its map placemark and display state: minimized and maximized
 * keys, the maximized anchor offset and a minimized flag.
 */
package io.drarino.common.services.map

import android.graphics.PointF
import com.yandex.mapkit.map.PlacemarkMapObject
import io.drarino.common.network.entities.GasStationMinimum

data class MapStationWithMarker(
    val id: String,
    val status: MapStationStatus = MapStationStatus.FILTERED,
    val station: GasStationMinimum,
    var minimizedKey: String = "",
    var maximizedKey: String = "",
    var maximizedOffset: PointF = PointF(0.5f,0.5f),
    var marker: PlacemarkMapObject ? = null,
    var viewMinimized: Boolean = false,
    val brand: String
) {
    /**
     * Only id and status decide equality, so entries with the same id and status match even when
     * their marker, keys or flags differ.
     */
    override fun equals(other: Any?): Boolean {
        if (other is MapStationWithMarker) {
            return id == other.id && status == other.status
        }
        return false
    }

    override fun hashCode(): Int {
        var result = id.hashCode()
        result = 31 * result + status.hashCode()
        return result
    }
}
