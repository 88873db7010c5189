/*
 * Groups a station, session, payment option, fuel type and promo, each optional and null by
 * default, so any subset of them can be parsed.
 */
package io.drarino.common.network.entities

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class FuelingStoredNullable(
        val gasStation: GasStation? = null,
        val fuelingSession: FuelingSession? = null,
        val paymentOption: PaymentOption? = null,
        val fuelType: String? = null,
        val fuelingPromo: FuelingPromo? = null)
