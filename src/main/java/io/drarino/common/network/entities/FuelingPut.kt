/*
 * Holds a fuel type, an amount and station, pump and location ids, all non-null.
 */
package io.drarino.common.network.entities

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class FuelingPut(
        val fuelType: String,
        val amount: Double,
        val gasStationId: String,
        val gasPumpId: String,
        val locationId: String
)
