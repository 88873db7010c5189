/*
 * Transaction kinds matched to their JSON names; UNDEFINED has no @Json name and only a
 * placeholder string.
 */
package io.drarino.common.network.entities

import com.squareup.moshi.Json

enum class UserTransactionsType(val string: String) {
    @Json(name = "purchase") PURCHASE("purchase"),
    @Json(name = "fueling") FUELING("fueling"),
    @Json(name = "shop") SHOP("shop"),
    @Json(name = "bonus") BONUS("bonus"),
    @Json(name = "correction") CORRECTION("correction"),
    UNDEFINED("__undefined__");
}
