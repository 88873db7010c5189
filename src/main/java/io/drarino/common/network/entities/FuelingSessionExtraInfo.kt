/*
 * Holds nullable litre and money figures of a fueling session for Moshi JSON mapping, and sums the
 * free and paid digital litres.
 */
package io.drarino.common.network.entities

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class FuelingSessionExtraInfo(
        val initBalanceLiters: Double?,
        val initFreeDigitalLiters: Double?,
        val initPaidDigitalLiters: Double?,
        val initPaidLiters: Double?,
        val initPaidMoney: Double?,
        val actualBalanceLiters: Double?,
        val actualFreeDigitalLiters: Double?,
        val actualPaidDigitalLiters: Double?,
        val actualPaidLiters: Double?,
        val actualPaidMoney: Double?,
        val addedCashbackLiters: Double?
) {
    /**
     * Missing parts count as zero: free null and paid 5.0 give 5.0, and both null give 0.0.
     */
    val initDigitalLiters: Double
        get() = (initFreeDigitalLiters ?: .0) + (initPaidDigitalLiters ?: .0)

    val actualDigitalLiters: Double
        get() = (actualFreeDigitalLiters ?: .0) + (actualPaidDigitalLiters ?: .0)
}
