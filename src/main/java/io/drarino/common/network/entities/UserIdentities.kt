/*
 * Top-level identities response, whose "_embedded" object is optional and defaults to null.
 */
package io.drarino.common.network.entities

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class UserIdentities(
  @Json(name = "_embedded")
  val embedded: UserIdentitiesEmbedded? = null
)
