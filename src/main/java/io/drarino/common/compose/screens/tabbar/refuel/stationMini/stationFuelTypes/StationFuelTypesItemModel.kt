/*
 * Describes one row of the fuel-type picker: its fuel key, display name and styled stock or price
 * text.
 */
package io.drarino.common.compose.screens.tabbar.refuel.stationMini.stationFuelTypes

import androidx.compose.ui.text.AnnotatedString

data class StationFuelTypesItemModel(val fuelType: String, val fuelName: String, val availableText: AnnotatedString)
