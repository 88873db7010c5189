/*
 * Top-level product response, holding the object under the _embedded JSON key.
 */
package io.drarino.common.network.entities

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class UserProducts(
  @Json(name = "_embedded")
  val embedded: UserProductsEmbedded
)
