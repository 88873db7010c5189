/*
 * Carries one required locationId string, converted by a Moshi-generated adapter.
 */
package io.drarino.common.network.entities

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class UserLocationPatch(
    val locationId: String,
)
