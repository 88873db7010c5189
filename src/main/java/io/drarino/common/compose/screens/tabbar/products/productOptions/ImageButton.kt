/*
 * A full-width rounded button that shows one centred line of text and calls onClick when tapped.
 */
package io.drarino.common.compose.screens.tabbar.products.productOptions

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.TextUnit

import io.drarino.common.compose.common.clickModified

/**
 * Full-width pill button with a single line of centred text.
 */
@Composable
internal fun ImageButton(
    backgroundColor: Color,
    height: Dp,
    text: String,
    textColor: Color,
    fontSize: TextUnit,
    onClick: () -> Unit
) {
    // RoundedCornerShape(50) is a percentage, so the corner radius is half the height and both
    // ends are fully round; the background and the clip use the same shape.
    Box(
        modifier = Modifier
            .fillMaxWidth()
            .height(height)
            .background(backgroundColor, RoundedCornerShape(50))
            .clip(RoundedCornerShape(50))
            .clickModified { onClick() },
        contentAlignment = Alignment.Center
    ) {
        // Text wider than the button is cut at one line, so the fixed height is never exceeded.
        Text(
            text = text,
            color = textColor,
            fontSize = fontSize,
            fontWeight = FontWeight.Medium,
            textAlign = TextAlign.Center,
            maxLines = 1
        )
    }
}
