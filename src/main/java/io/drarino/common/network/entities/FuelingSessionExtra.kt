/*
 * Carries optional extra details of a fueling session, held in FuelingSession.extra, covering
 * payment, error, fuel structure and promo data.
 */
package io.drarino.common.network.entities

import com.squareup.moshi.JsonClass

/**
 * Every property is nullable with a null default, so Moshi accepts JSON that lacks any of these
 * keys.
 */
@JsonClass(generateAdapter = true)
data class FuelingSessionExtra(val externalPaymentId: String? = null,
                               val estimatedCost: Double? = null,
                               val paymentSystem: String? = null,
                               val paymentMethod: String? = null,
                               val errorCode: String? = null,
                               val fuelTypeName: String? = null,
                               val fuelingStructure: FuelingSessionExtraInfo? = null,
                               val promo: FuelingPromo? = null)
