/*
 * Holds optional extra details attached to a user transaction, covering the fuel station and pump,
 * payment, vendor costs, location and ordered shopping items, read from and written to JSON
 * through Moshi.
 */
package io.drarino.common.network.entities

import com.squareup.moshi.JsonClass

/**
 * Moshi's generated adapter uses each default when its key is absent, so items becomes an empty
 * list, while an explicit JSON null still sets it to null.
 */
@JsonClass(generateAdapter = true)
data class UserTransactionsExtra(
    var gasStationAddress: String? = null,
    var gasStationName: String? = null,
    var gasPumpNumber: String? = null,
    var gasPumpId: String? = null,
    var gasStationId: String? = null,
    var receiptUrl: String? = null,
    var price: Double? = null,
    var totalAmount: Double? = null,
    var promoId: String? = null,
    var cardNumberPan: String? = null,
    var latitude: Double? = null,
    var longitude: Double? = null,
    var locationId: String? = null,
    var fuelType: String? = null,
    var paymentSystem: String? = null,
    var paymentMethod: String? = null,
    var fuelingType: String? = null,
    var unit: String? = null,
    var totalCost: Double? = null,
    var totalVendorCost: Double? = null,
    var vendorPrice: Double? = null,
    var items: List<ShoppingOrderItem>? = emptyList(),
    var vendorOrderId: String? = null,
    var carNumber: String? = null,
    var comments: String? = null
)
