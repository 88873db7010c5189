/*
 * Holds a user's preference settings read from JSON; primaryAcquiringSystem and popups have
 * defaults, while the other five parameters must be passed, though each may be null.
 */
package io.drarino.common.network.entities

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class UserSettingsPreferences(
    val primaryAcquiringSystem: String? = null,
    @Json(name = "tank-default-volume")
    val tankDefaultVolume: Int?,
    val locationId: String?,
    val popups: List<UserSettingsPromoPopup>? = listOf(),
    val currentServerTime: String?,
    val iv: String?,
    val loyaltyProgram: String?
)
