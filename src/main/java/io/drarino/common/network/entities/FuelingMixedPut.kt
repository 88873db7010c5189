/*
 * Combines total liters, fuel type, station, pump and location ids, payment details and the
 * balance, digital and paid liter parts.
 */
package io.drarino.common.network.entities

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class FuelingMixedPut(
    val totalLiters: Double,
    val fuelType: String,
    val gasStationId: String,
    val gasPumpId: String,
    val locationId: String,
    val paymentDetails: FuelingInplacePayment,
    val balanceLiters: FuelingMixedBalanceLiters,
    val digitalLiters: FuelingMixedDigitalLiters,
    val paidLiters: FuelingMixedPaidLiters
)
