/*
 * Lists product categories with their strings; JSON "coffee" reads as COFFEE.
 */
package io.drarino.common.network.entities

import com.squareup.moshi.Json

enum class ShoppingProductCategory(val string: String) {
    @Json(name = "coffee")
    COFFEE("coffee"),

    UNDEFINED("__undefined__")
}
