/*
 * JSON payload holding a required banner id and an optional list of location ids.
 */
package io.drarino.common.network.entities

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class UserAvailableBanner(
    val id: String,
    val filterLocationIds: List<String>?
)
