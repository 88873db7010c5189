/*
 * Immutable JSON model holding refuel volume bounds, a default volume and optional restriction and
 * card-binding strings.
 */
package io.drarino.common.network.entities

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class RefuelLimit(
    val min: Double,
    val max: Double,
    val defaultVolume: Double,

    val maxRestrictionType: String? = null,
    val cardBindingId: String? = null
)
