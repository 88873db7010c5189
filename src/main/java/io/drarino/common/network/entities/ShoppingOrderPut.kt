/*
 * Holds a station, card binding, optional fueling and items; when omitted, orderId gets a new
 * random UUID string and userId the current stored preference value, per construction.
 */
package io.drarino.common.network.entities

import com.squareup.moshi.JsonClass
import io.drarino.common.model.Model
import java.util.UUID

@JsonClass(generateAdapter = true)
data class ShoppingOrderPut(
    var orderId: String = UUID.randomUUID().toString(),
    var gasStationId: String,
    var cardBindingId: String,
    var fuelingId: String?,
    var items: List<ShoppingOrderPutItem>,
    var userId: String = Model.shared.preferences.userId.value
)
