/*
 * Describes one refuel preset, where type and priority have no default and must always be given.
 * fullTank builds a priority-0 full-tank preset with no unit and an amount of 50.0 unless one is
 * passed. custom builds a priority-999 preset that keeps the caller's amount and unit.
 */
package io.drarino.common.network.entities

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class UserSettingsRefuelPreset(
    val type: UserSettingsRefuelPresetType,
    val unit: UserSettingsRefuelPresetUnit? = null,
    val amount: Double? = null,
    val priority: Int
) {
    companion object {
        fun fullTank(amount: Double? = null): UserSettingsRefuelPreset {
            return UserSettingsRefuelPreset(
                UserSettingsRefuelPresetType.FULLTANK,
                null,
                amount ?: 50.0,
                0
            )
        }
        fun custom(amount: Double? = null, unit: UserSettingsRefuelPresetUnit? = null): UserSettingsRefuelPreset {
            return UserSettingsRefuelPreset(
                    UserSettingsRefuelPresetType.CUSTOM,
                    unit,
                    amount,
                    999
            )
        }
    }
}
