/*
 * Holds one fueling session as exchanged in JSON, read and written by Moshi through a generated
 * adapter; status and extra can be reassigned after construction, while the other properties stay
 * fixed.
 */
package io.drarino.common.network.entities

import com.squareup.moshi.JsonClass

/**
 * Keys absent from the JSON take these defaults: empty strings for the ids and fuel type, and null
 * for status, extra, amounts and costs.
 */
@JsonClass(generateAdapter = true)
data class FuelingSession(val fuelingId: String = "",
                          val userId: String = "",
                          var status: String? = null,
                          val fuelType: String = "",
                          val actualAmount: Double? = null,
                          val amount: Double? = null,
                          val gasStationId: String = "",
                          val gasPumpId: String = "",
                          var extra: FuelingSessionExtra? = null,
                          val totalCost: Double? = null,
                          val totalVendorCost: Double? = null)
