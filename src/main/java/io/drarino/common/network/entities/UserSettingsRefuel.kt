/*
 * Holds refuel settings: two preset lists, a problem list and an optional extra hold amount; the
 * lists default to empty when omitted.
 */
package io.drarino.common.network.entities

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class UserSettingsRefuel(
    val litersPresets: List<UserSettingsRefuelPreset>? = emptyList(),
    val inplacePresets: List<UserSettingsRefuelPreset>? = emptyList(),
    val extraHoldAmount: Double?,
    val problems: List<UserSettingsRefuelProblem>? = emptyList()
)
