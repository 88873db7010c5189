package io.drarino.common.compose.common

import androidx.compose.foundation.LocalIndication
import androidx.compose.foundation.clickable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.composed

/**
 * Clickable without the ripple. With shouldHighlight the theme's indication is shown while pressed.
 * A disabled modifier still takes the place of a clickable, but ignores taps.
 *
 * The first positional Boolean is shouldHighlight: callers pass `false` there on handlers that must
 * run (back arrows, share links), so it cannot be the enabled flag.
 */
fun Modifier.clickModified(
    shouldHighlight: Boolean = false,
    enabled: Boolean = true,
    onClick: () -> Unit
): Modifier = composed {
    val interactionSource = remember { MutableInteractionSource() }
    clickable(
        interactionSource = interactionSource,
        indication = if (shouldHighlight) LocalIndication.current else null,
        enabled = enabled,
        onClick = onClick
    )
}
