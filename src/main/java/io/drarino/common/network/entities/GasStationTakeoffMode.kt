/*
 * Three takeoff modes, each carrying a lowercase string form.
 */
package io.drarino.common.network.entities

enum class GasStationTakeoffMode(val string: String) {
    AFTER("after"),
    BEFORE("before"),
    BOTH("both")
}
