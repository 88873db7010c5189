/*
 * Voucher record with a generated Moshi adapter; the three ids are required, the rest may be null.
 */
package io.drarino.common.network.entities

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class UserVoucher(
    val voucherId: String,
    val promoId: String,
    val promoDesc: String,
    var allowedStations: List<String>?,
    val fuelType: String?,
    val amount: Double?,
    val locationId: String?,
)
