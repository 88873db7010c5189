/*
 * Supplies a drawing callback over a ContentDrawScope that paints the content and then a
 * tomato-colored line on top.
 */
package io.drarino.common.compose.screens.tabbar.products.productPack

import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.drawscope.ContentDrawScope
import androidx.compose.ui.unit.Dp

import io.drarino.common.compose.constants.ConstantsColors

// Draws the content with a line across it, just below its vertical middle.
internal object ProductPackDividerOne : (ContentDrawScope) -> Unit {
    override fun invoke(scope: ContentDrawScope): Unit = with(scope) {
        // The content is drawn first, so the line is painted over it rather than hidden beneath
        // it.
        drawContent()
        // Two dp in pixels serves as both stroke width and downward offset, e.g. a 40 px box at
        // density 2 gets a 4 px line at y 24.
        val drawHeight = Dp(2.0f).toPx()
        drawLine(
            color = ConstantsColors.TOMATO,
            start = Offset(x = 0.0f, y = size.height / 2.0f + drawHeight),
            end = Offset(x = size.width, y = size.height / 2.0f + drawHeight),
            strokeWidth = drawHeight,
        )
    }
}
