/*
 * Result of StationsUpdatesMapper's checks, which splits stations into these three groups.
 */
package io.drarino.common.services.map

enum class MapStationStatus {
    AVAILABLE,
    REGION_WRONG,
    FILTERED
}
