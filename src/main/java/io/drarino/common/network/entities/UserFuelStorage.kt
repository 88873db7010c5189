/*
 * Top-level storage response, where the JSON "_embedded" object maps to embedded.
 */
package io.drarino.common.network.entities

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class UserFuelStorage(@Json(name = "_embedded") val embedded: UserFuelStorageEmbedded? = null)
