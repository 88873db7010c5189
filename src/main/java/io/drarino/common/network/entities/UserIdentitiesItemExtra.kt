/*
 * Optional extra details attached to an identity, holding only panMask.
 */
package io.drarino.common.network.entities

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class UserIdentitiesItemExtra(
  val panMask: String?
)
