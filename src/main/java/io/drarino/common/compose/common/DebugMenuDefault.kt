/*
 * Draws a debug overlay: a full-size Box places a right-aligned column in the requested corner.
 * The column has a DEBUG item on top, which is handed this menu, and below it the configured
 * buttons while isVisible is true. Each item is a small rounded label whose tap runs an action
 * object built from the menu or from its button.
 */
package io.drarino.common.compose.common

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import io.drarino.common.compose.constants.ConstantsColors

/**
 * Default [DebugMenu]: a "DEBUG" toggle that opens a column of the given buttons below it.
 *
 * @param buttons The debug buttons, shown in the given order.
 */
internal class DebugMenuDefault(private val buttons: List<DebugButton>) : DebugMenu {

    /**
     * Compose state, so toggling redraws the menu. Starts closed.
     */
    var isVisible by mutableStateOf(false)

    /**
     * The alignment positions the column inside the full-screen Box, while the caller's modifier
     * applies to the column only, so padding passed in moves the menu away from that corner.
     */
    override val content: @Composable (Modifier, Alignment) -> Unit = { modifier, alignment ->
        Box(modifier = Modifier.fillMaxSize(), contentAlignment = alignment) {
            Column(
                modifier = modifier,
                verticalArrangement = Arrangement.spacedBy(5.dp),
                horizontalAlignment = Alignment.End
            ) {
                DebugMenuItem("DEBUG", VisibilityToggle(this@DebugMenuDefault))
                // Reading isVisible here ties this block to the state, so a change adds or removes
                // every button row in one recomposition; the DEBUG item stays either way.
                if (isVisible) {
                    for (button in buttons) {
                        DebugMenuItem(button.text, ButtonAction(button))
                    }
                }
            }
        }
    }
}

/**
 * The modifier order matters: background is drawn first, clickModified wraps the padded text so
 * the whole label takes taps, and the padding sits inside the colored shape. The default
 * shouldHighlight of false shows no press indication.
 */
@Composable
private fun DebugMenuItem(text: String, onClick: () -> Unit) {
    Text(
        text = text,
        modifier = Modifier
            .background(ConstantsColors.TOMATO, RoundedCornerShape(8.dp))
            .clickModified(onClick = onClick)
            .padding(horizontal = 10.dp, vertical = 5.dp),
        color = Color.White,
        fontSize = 13.sp,
        fontWeight = FontWeight.Medium
    )
}
