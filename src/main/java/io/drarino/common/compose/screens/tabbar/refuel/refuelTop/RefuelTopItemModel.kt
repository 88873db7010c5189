/*
 * Holds one station row for the top list as display strings, an optional image URL and a flag
 * marking the best entry.
 */
package io.drarino.common.compose.screens.tabbar.refuel.refuelTop

data class RefuelTopItemModel(
    val stationId: String,
    val stationText: String,
    val distanceText: String,
    val priceText: String,
    val differenceText: String,
    val fuelText: String,
    val imageUrl: String?,
    val isBest: Boolean,
)
