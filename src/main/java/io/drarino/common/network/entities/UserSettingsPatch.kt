/*
 * Request body carrying a single required location identifier.
 */
package io.drarino.common.network.entities

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class UserSettingsPatch(
  val locationId: String,
)
