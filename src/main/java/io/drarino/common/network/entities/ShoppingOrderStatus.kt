/*
 * Lists the order statuses with their JSON names, each also kept in string.
 */
package io.drarino.common.network.entities

import com.squareup.moshi.Json

enum class ShoppingOrderStatus(val string: String) {
    @Json(name = "new") NEW("new"),
    @Json(name = "sent") SENT("sent"),
    @Json(name = "executed") EXECUTED("executed"),
    @Json(name = "completed") COMPLETED("completed"),
    @Json(name = "cancelled") CANCELLED("cancelled"),
    @Json(name = "failed") FAILED("failed"),
    @Json(name = "ready-to-send") READY("ready-to-send"),
    UNDEFINED("__undefined__")
}
