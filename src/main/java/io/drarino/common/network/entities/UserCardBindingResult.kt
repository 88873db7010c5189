/*
 * Single-field JSON payload holding a required form URL string.
 */
package io.drarino.common.network.entities

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class UserCardBindingResult(
    val formUrl: String
)
