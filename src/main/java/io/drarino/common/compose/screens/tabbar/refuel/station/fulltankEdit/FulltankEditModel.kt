/*
 * Declares the state and callbacks the full-tank editor reads, plus a factory that builds an
 * instance from localized strings and a starting amount. The factory turns that amount into a
 * slider fraction and applies it through onSliderChange, so the implementation's slider handling
 * also sets the initial state.
 */
package io.drarino.common.compose.screens.tabbar.refuel.station.fulltankEdit

import androidx.compose.ui.text.AnnotatedString

import io.drarino.common.model.Model
import io.drarino.common.services.localization.LocalizationService

public interface FulltankEditModel {
    // Properties
    public val headerText: String
    public val messageText: String
    public val confirmText: String
    public var amountValue: Double
    public var amountText: AnnotatedString
    /**
     * Slider position as a fraction; the factory passes values from 0 to 1 when defaultTankMax is
     * above defaultTankMin.
     */
    public var amountSlider: Float

    // Callbacks
    public val onConfirm: ((Double) -> Unit)?
    public fun onSliderChange(value: Float)

    // Localization
    public val litersSymbol: String

    companion object {
        fun create(
            amount: Double,
            onConfirm: (Double) -> Unit
        ): FulltankEditModel {
            // Strings are localized once, when create runs.
            val localizationService: LocalizationService = Model.shared.localizationService
            val model = FulltankEditModelImpl(
                localizationService.localizeTextKey("fueling_fueltank_title"),
                localizationService.localizeTextKey("fueling_fueltank_hint"),
                localizationService.localizeTextKey("fueling_fueltank_button"),
                localizationService.localizeTextKey("litersSymbol"),
                onConfirm
            )

            // Update slider
            val minTank = Model.shared.preferences.defaultTankMin
            val maxTank = Model.shared.preferences.defaultTankMax
            // Clamps amount into the tank bounds, then normalizes. With min 10 and max 60, amount
            // 35 gives (35 - 10) / 50 = 0.5, and amount 80 clamps to 60, giving 1.0.
            model.onSliderChange(((kotlin.math.max(
                    kotlin.math.min(amount, maxTank.toDouble()), minTank.toDouble()) -
                    minTank.toDouble()) / (maxTank.toDouble() - minTank.toDouble())).toFloat()
            )
            return model
        }
    }
}
