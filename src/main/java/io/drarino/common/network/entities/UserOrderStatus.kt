/*
 * Order states; three map to lowercase JSON names, and UNDEFINED holds a placeholder string.
 */
package io.drarino.common.network.entities

import com.squareup.moshi.Json

public enum class UserOrderStatus(
    public val string: String,
) {
    @Json(name = "created")
    CREATED("created"),
    @Json(name = "payment")
    PAYMENT("payment"),
    @Json(name = "executed")
    EXECUTED("executed"),
    UNDEFINED("__undefined__"),
}
