/*
 * Lists the four station-cache states, each with a string equal to the name Moshi reads and writes
 * in JSON.
 */
package io.drarino.common.compose.screens.tabbar.refuel.stationCache

import com.squareup.moshi.Json

enum class StationCacheState(val string: String) {
    @Json(name = "loaded") LOADED("loaded"),
    @Json(name = "error") ERROR("error"),
    @Json(name = "loading") LOADING("loading"),
    @Json(name = "unknown") UNKNOWN("unknown")
}
