/*
 * Shows a row of equally spaced circles in which the dot at dotIndex is fully opaque and the rest
 * are half-transparent. Alpha animates whenever the index changes, so a caller can step dotIndex
 * to make a moving preloader.
 */
package io.drarino.common.compose.common

import androidx.compose.animation.core.animateFloatAsState
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import io.drarino.common.compose.constants.ConstantsColors

@Composable
fun DotPreloaderControl(dotCount: Int, dotIndex: Int) {
    Row(
        horizontalArrangement = Arrangement.Center,
        verticalAlignment = Alignment.CenterVertically
    ) {
        // A dotCount of zero or less draws an empty row, and a dotIndex outside 0 until dotCount
        // leaves every dot at half alpha.
        for (i in 0 until dotCount) {
            val alpha by animateFloatAsState(
                targetValue = if (i == dotIndex) 1f else 0.5f,
                label = ""
            )

            Box( modifier = Modifier
                .size(18.dp)
                .background(
                    color = ConstantsColors.LIFTED_BLUE.copy(alpha = alpha),
                    shape = CircleShape
                )
            )

            // Gaps go only between dots, so three dots take 3*18 + 2*10 = 74dp.
            if (i < dotCount - 1) {
                Spacer(modifier = Modifier.width(10.dp))
            }
        }
    }
}
