/*
 * Lists the fueling session states; each state except UNDEFINED pairs a JSON name with the same
 * string value.
 */
package io.drarino.common.network.entities

import com.squareup.moshi.Json

enum class FuelingSessionStatus(val string: String) {
    @Json(name = "filling") FILLING("filling"),
    @Json(name = "started") STARTED("started"),
    @Json(name = "completed") COMPLETED("completed"),
    @Json(name = "failed") FAILED("failed"),
    @Json(name = "cancelled") CANCELLED("cancelled"),
    UNDEFINED("__undefined__")
}
