/*
 * Declares what the liters badge reads and offers three preset styles. Each preset builds a fresh
 * instance whose amount text starts empty.
 */
package io.drarino.common.compose.common

import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.SolidColor
import io.drarino.common.compose.constants.ConstantsColors
import io.drarino.common.compose.constants.ConstantsGradients
import io.drarino.common.model.Model

interface DigitalLitersModel {

    fun getLitersIconResId(): Int

    fun getBackgroundBrush(): Brush

    fun getTextColor(): Color

    /**
     * This is mutable so callers can set the amount after creation; while it is blank, the badge
     * stays hidden.
     */
    var litersAmountText: String


    /**
     * Default and selected share the blue icon and white fill and differ only in text color;
     * unselected uses the white icon on a gradient with white text.
     */
    companion object {
        fun createDefault(): DigitalLitersModel = DigitalLitersModelImpl(
            iconResId = Model.shared.resources.getDrawableResId("ic_liters_digital_blue"),
            background = SolidColor(Color.White),
            textColor = ConstantsColors.LIFTED_BLUE
        )

        fun createUnselected(): DigitalLitersModel = DigitalLitersModelImpl(
            iconResId = Model.shared.resources.getDrawableResId("ic_liters_digital_white"),
            background = ConstantsGradients.BACKGROUND_LITERS_POPUP,
            textColor = Color.White
        )

        fun createSelected(): DigitalLitersModel = DigitalLitersModelImpl(
            iconResId = Model.shared.resources.getDrawableResId("ic_liters_digital_blue"),
            background = SolidColor(Color.White),
            textColor = Color.Black
        )
    }
}
