/*
 * Draws the screen model's comment placeholder as start-aligned, medium-weight 16sp text, and is
 * called like a composable function through invoke.
 */
package io.drarino.common.compose.screens.feedback.overall

import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.sp

internal class CommentPlaceholderText(
    private val screen: FeedbackOverallScreen,
) {
    @Composable
    operator fun invoke() {
        Text(
            text = screen.model.commentPlaceholder,
            fontSize = 16.sp,
            fontWeight = FontWeight.Medium,
            textAlign = TextAlign.Start,
        )
    }
}
