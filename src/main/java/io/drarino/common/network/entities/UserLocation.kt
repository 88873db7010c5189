/*
 * Holds optional latitude and longitude, both null by default, for Moshi conversion.
 */
package io.drarino.common.network.entities

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class UserLocation(
    val latitude: Double? = null,
    val longitude: Double? = null,
)
