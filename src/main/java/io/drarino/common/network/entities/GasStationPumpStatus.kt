/*
 * Lists the pump states. Each @Json name matches its string, and UNDEFINED has no @Json name and
 * is GasStationPump's default status.
 */
package io.drarino.common.network.entities

import com.squareup.moshi.Json

enum class GasStationPumpStatus(val string: String) {
    @Json(name = "idle")
    IDLE("idle"),
    @Json(name = "fueling")
    FUELING("fueling"),
    @Json(name = "inactive")
    INACTIVE("inactive"),
    @Json(name = "takeoff")
    TAKEOFF("takeoff"),
    UNDEFINED("__undefined__")
}
