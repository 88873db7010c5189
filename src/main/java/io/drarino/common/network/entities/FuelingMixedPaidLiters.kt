/*
 * Liter amount with its cost and price, all three required in JSON.
 */
package io.drarino.common.network.entities

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class FuelingMixedPaidLiters(val liters: Double, val cost: Double, val price: Double)
