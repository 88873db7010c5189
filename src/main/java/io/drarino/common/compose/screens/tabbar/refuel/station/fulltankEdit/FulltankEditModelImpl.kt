/*
 * Turns a slider fraction into a whole-liter amount and a two-size styled label. All three are
 * held as Compose state, so views that read amountSlider, amountValue or amountText recompose when
 * they change. Tank bounds are read from shared preferences on every onSliderChange call rather
 * than stored. Until that method first runs, the amount is 0.0 and the label is empty.
 */
package io.drarino.common.compose.screens.tabbar.refuel.station.fulltankEdit

import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.compose.ui.text.AnnotatedString
import androidx.compose.ui.text.SpanStyle
import androidx.compose.ui.text.buildAnnotatedString
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.sp
import io.drarino.common.compose.constants.ConstantsColors
import io.drarino.common.compose.helpers.DecimalFormatter
import io.drarino.common.model.Model
import kotlin.math.min
import kotlin.math.roundToInt

data class FulltankEditModelImpl (
    override val headerText: String,
    override val messageText: String,
    override val confirmText: String,
    override val litersSymbol: String,
    override val onConfirm: ((Double) -> Unit)?
): FulltankEditModel {
    override var amountSlider by mutableStateOf(0f)
    override var amountValue by mutableStateOf(0.0)

    override var amountText by mutableStateOf(AnnotatedString(""))

    override fun onSliderChange(value: Float) {
        val min = Model.shared.preferences.defaultTankMin
        val max = Model.shared.preferences.defaultTankMax

        // Slider position mapped to whole liters, capped at the tank maximum
        val currentValue = min((min + value * (max - min)).roundToInt().toDouble(), max)

        amountSlider = value
        // Example: with min 10, max 60 and value 0.51, 10 + 0.51 × 50 = 35.5, which rounds to 36
        // liters.
        amountValue = currentValue

        amountText = buildAnnotatedString {
            pushStyle(
                SpanStyle(
                    color = ConstantsColors.LIFTED_BLUE,
                    fontSize = 60.sp,
                    fontWeight = FontWeight.Normal
                )
            )
            append(DecimalFormatter.format(currentValue))
            // Pop ends the 60 sp span, so the liters symbol gets only its own 32 sp style.
            pop()

            pushStyle(
                SpanStyle(
                    color = ConstantsColors.LIFTED_BLUE,
                    fontSize = 32.sp,
                    fontWeight = FontWeight.Normal
                )
            )
            append(" $litersSymbol")
            pop()
        }
    }
}
