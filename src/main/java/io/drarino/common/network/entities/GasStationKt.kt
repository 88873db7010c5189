/*
 * Case-insensitive takeOffMode checks for a station: BOTH counts as after, and a null mode matches
 * neither.
 */
@file:JvmName("GasStationKt")

package io.drarino.common.network.entities

fun GasStation.isBeforeMode() =
    takeOffMode?.equals(GasStationTakeoffMode.BEFORE.string, true) == true

fun GasStation.isAfterMode() =
    takeOffMode?.equals(GasStationTakeoffMode.AFTER.string, true) == true ||
    takeOffMode?.equals(GasStationTakeoffMode.BOTH.string, true) == true
