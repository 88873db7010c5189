/*
 * Carries a nullable error code and message for a Moshi-generated adapter.
 */
package io.drarino.common.network.entities

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class FuelingInplacePaymentResult(
    val errorCode: Int?,
    val errorMessage: String?
)
