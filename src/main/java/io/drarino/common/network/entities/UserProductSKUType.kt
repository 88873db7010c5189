/*
 * Lists SKU types with their JSON strings; UNDEFINED alone has no @Json name annotation.
 */
package io.drarino.common.network.entities

import com.squareup.moshi.Json

enum class UserProductSKUType(val string: String) {
    @Json(name = "fuel") FUEL("fuel"),
    @Json(name = "fuel-bonus") BONUS("fuel-bonus"),
    @Json(name = "voucher") VOUCHER("voucher"),
    UNDEFINED("__undefined__")
}
