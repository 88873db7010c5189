/*
 * Builds the display model for a saved refuel preset, choosing the label and icon from the preset
 * type. create reads the localization service and resources from Model.shared, so that must be set
 * up before it is called. The result is always a StationPresetModelImpl.
 */
package io.drarino.common.compose.screens.tabbar.refuel.station

import io.drarino.common.compose.helpers.DecimalFormatter
import io.drarino.common.model.Model
import io.drarino.common.network.entities.UserSettingsRefuelPreset
import io.drarino.common.network.entities.UserSettingsRefuelPresetType
import io.drarino.common.network.entities.UserSettingsRefuelPresetUnit

interface StationPresetModel {

    val preset: UserSettingsRefuelPreset

    val text: String

    val iconResId: Int

    companion object {

        fun create(preset: UserSettingsRefuelPreset): StationPresetModel {
            val localizationService = Model.shared.localizationService

            var result: StationPresetModel?

            when (preset.type) {
                // Amount presets fill a localized template chosen by unit. A null unit falls back
                // to LITERS and a null amount to 0; for example, amount 20 fills the template with
                // DecimalFormatter.format(20.0).
                UserSettingsRefuelPresetType.PRESET -> {
                    result = StationPresetModelImpl(
                        preset = preset,
                        text = String.format(
                            format = localizationService.localizeTextKey(
                                "fueling_preset_${(preset.unit ?: UserSettingsRefuelPresetUnit.LITERS).string}Args"
                            ),
                            DecimalFormatter.format((preset.amount ?: 0).toDouble())
                        ),
                        iconResId = 0
                    )
                }

                // Full-tank presets use a fixed localized label and the edit drawable as their
                // icon.
                UserSettingsRefuelPresetType.FULLTANK -> {
                    result = StationPresetModelImpl(
                        preset = preset,
                        text = localizationService.localizeTextKey("fueling_preset_fueltank"),
                        iconResId = Model.shared.resources.getDrawableResId("ic_refuel_preset_edit")
                    )
                }

                else -> {
                    // Any other type gets empty text and no icon.
                    result = StationPresetModelImpl(
                        preset = preset,
                        text = "",
                        iconResId = 0
                    )
                }
            }

            return result
        }
    }
}
