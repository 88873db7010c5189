/*
 * Builds the shared background brushes once from palette colors, so every screen reuses the same
 * Brush instances.
 */
package io.drarino.common.compose.constants

import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color

object ConstantsGradients {

    val BACKGROUND_B2C = Brush.verticalGradient(
        listOf(
            ConstantsColors.LIFTED_GRADIENT,
            ConstantsColors.LIFTED_BLUE,
        )
    )

    /**
     * Offset.Infinite as the end makes the gradient run from the top-left to the bottom-right of
     * whatever area it fills.
     */
    val BACKGROUND_LITERS_POPUP = Brush.linearGradient(
        listOf(
            Color(0xFF46DFF7), ConstantsColors.LIFTED_BLUE
        ),
        start = Offset.Zero,
        end = Offset.Infinite
    )
}
