/*
 * Defines the state the custom amount panel reads and writes, plus a factory that builds it for a
 * unit and a min/max range. The factory chooses the localized symbol and hint template from the
 * unit, and formats both bounds with no fractional digits. It then hands an implementation the
 * bounds rounded inward to whole numbers, along with the texts and the confirm callback.
 */
package io.drarino.common.compose.screens.tabbar.refuel.station.customEdit

import io.drarino.common.compose.helpers.DecimalFormatter
import io.drarino.common.model.Model
import io.drarino.common.network.entities.UserSettingsRefuelPresetUnit

import kotlin.math.ceil
import kotlin.math.floor

interface CustomEditModel {
    val unit: UserSettingsRefuelPresetUnit
    val minimum: Int
    val maximum: Int
    val limitText: String
    val confirmText: String
    val symbol: String
    val onConfirm: ((amount: Double) -> Unit)?

    var isEnabled: Boolean
    var amountValue: Int
    var amountText: String

    /**
     * Called by the panel's text field on every edit, with the raw new string.
     */
    fun onTextChange(value: String)

    companion object {
        fun create(
            unit: UserSettingsRefuelPresetUnit,
            minimum: Double,
            maximum: Double,
            onConfirm: (amount: Double) -> Unit
        ): CustomEditModel {
            val localizationService = Model.shared.localizationService
            // Only RUBLES gets the rubles symbol; every other unit is treated as liters, both here
            // and for the hint key.
            val symbol = if (unit == UserSettingsRefuelPresetUnit.RUBLES) {
                localizationService.localizeTextKey("rublesSymbol")
            } else {
                localizationService.localizeTextKey("litersSymbol")
            }
            val limitTextKey = if (unit == UserSettingsRefuelPresetUnit.RUBLES) {
                "fueling_custom_rublesArgs_v2"
            } else {
                "fueling_custom_litersArgs_v2"
            }
            val minimumString = DecimalFormatter.format(minimum, fractionalMaxLength = 0)
            val maximumString = DecimalFormatter.format(maximum, fractionalMaxLength = 0)
            val limitTextRaw = localizationService.localizeTextKey(limitTextKey)
            // The localized template is filled positionally: minimum first, then maximum.
            val limitText = String.format(limitTextRaw, minimumString, maximumString)
            val confirmText = localizationService.localizeTextKey("fueling_custom_button")

            // Ceiling and floor keep the whole-number range inside the given bounds. For example,
            // 10.2 to 99.8 becomes 11 to 99.
            return CustomEditModelImpl(
                unit = unit,
                minimum = ceil(minimum).toInt(),
                maximum = floor(maximum).toInt(),
                limitText = limitText,
                confirmText = confirmText,
                symbol = symbol,
                onConfirm = onConfirm
            )
        }
    }
}
