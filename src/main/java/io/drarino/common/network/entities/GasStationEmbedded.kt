/*
 * Holds a gas station's embedded pumps, payment options, price maps, products and promo. Every
 * property has a default, so the generated Moshi adapter leaves absent keys as empty collections
 * or null.
 */
package io.drarino.common.network.entities

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class GasStationEmbedded(
  val pumps: List<GasStationPump> = emptyList(),
  val paymentOptions: List<PaymentOption> = emptyList(),
  val prices: Map<String, Double> = emptyMap(),
  val discountPrices: Map<String, Double> = emptyMap(),
  val discountCorporatePrices: Map<String, Double> = emptyMap(),
  val referencePrices: Map<String, Double> = emptyMap(),
  val fuelTypeNames: Map<String, String>? = emptyMap(),
  val shoppingProducts: List<ShoppingProduct>? = emptyList(),
  val promo: FuelingPromo? = null
)
