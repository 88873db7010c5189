/*
 * Holds optional extra product data: one nullable image string.
 */
package io.drarino.common.network.entities

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class ShoppingProductExtra(
    var refuelingSliderImage: String?
)
