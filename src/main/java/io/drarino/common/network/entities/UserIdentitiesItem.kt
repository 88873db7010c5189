/*
 * One identity entry; every field is nullable and has no default.
 */
package io.drarino.common.network.entities

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class UserIdentitiesItem(
  val identityType: String?,
  val identityValue: String?,
  val extra: UserIdentitiesItemExtra?
)
