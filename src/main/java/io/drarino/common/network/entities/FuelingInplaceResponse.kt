/*
 * Pairs the fueling session with a payment result that may be absent or null.
 */
package io.drarino.common.network.entities

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class FuelingInplaceResponse(
  val fueling: FuelingSession,
  val paymentResult: FuelingInplacePaymentResult?
)
