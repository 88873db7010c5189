/*
 * Reports coffee as available when availableServices exists and its coffee entry is non-null.
 */
@file:JvmName("GasStationMinimumKt")

package io.drarino.common.network.entities

fun GasStationMinimum.isCoffeeAvailable(): Boolean {
  return this.availableServices?.coffee != null
}
