package io.drarino.common.compose.constants

import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color

object ConstantsGradients {

    /**
     * Runs top to bottom across the LIFTED_GRADIENT and LIFTED_BLUE colors.
     */
    val BACKGROUND_B2C = Brush.verticalGradient(
        listOf(
            Color(0, 255, 255),
            Color(0, 133, 255),
        )
    )

    /**
     * Ending at Offset.Infinite runs the gradient diagonally to the bottom-right of the drawn
     * area.
     */
    val BACKGROUND_LITERS_POPUP = Brush.linearGradient(
        listOf(
            Color(0xFF46DFF7), Color(0, 133, 255)
        ),
        start = Offset.Zero,
        end = Offset.Infinite
    )
}
