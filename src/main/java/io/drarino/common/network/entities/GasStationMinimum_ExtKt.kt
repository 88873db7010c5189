/*
 * Derives view values from a station: an image URL looked up by publicBrand in the shared
 * settings' pictures map, a new Location from the coordinates on each access, and the cheapest
 * embedded price or its fuel type.
 */
@file:JvmName("GasStationMinimum_ExtKt")

package io.drarino.common.network.entities

import android.location.Location
import io.drarino.common.model.Model

fun GasStationMinimum.getImageUrl(): String? {
  // A brand with no picture entry gives null.
  val settings = Model.shared.preferences.settings.value
  return settings.pictures[publicBrand]
}

val GasStationMinimum.location: Location
  get() = Location("station").apply {
    latitude = this@location.latitude
    longitude = this@location.longitude
  }

fun GasStationMinimum.getTopFuelPrice(filters: List<String>): Double? {
  // Empty filters mean all of the station's fuel types; otherwise only filters the station also
  // lists count, so e.g. filters [A, C] on a station with [A, B] keep just A.
  val fuelTypes = if (filters.isEmpty()) this.fuelTypes else filters.filter { this.fuelTypes.contains(it) }

  // On a tie the first price in iteration order wins; getTopFuelType makes the same choice, so
  // both return the same entry.
  return this.embedded.prices.filter { fuelTypes.contains(it.key) }.toList().minByOrNull { it.second }?.second
}

fun GasStationMinimum.getTopFuelType(filters: List<String>): String? {
  val fuelTypes = if (filters.isEmpty()) this.fuelTypes else filters.filter { this.fuelTypes.contains(it) }

  return this.embedded.prices.filter { fuelTypes.contains(it.key) }.toList().minByOrNull { it.second }?.first
}
