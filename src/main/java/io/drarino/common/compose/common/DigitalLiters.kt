/*
 * Draws a pill-shaped liters badge from a DigitalLitersModel. The model supplies the background
 * brush, an optional icon and the text color, and its liters text both fills the label and decides
 * whether anything is drawn. The text is read during composition, so changing it on a state-backed
 * model redraws or hides the badge.
 */
package io.drarino.common.compose.common

import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

@Composable
fun DigitalLitersControl(modifier: Modifier = Modifier, model: DigitalLitersModel) {
    // A blank or empty amount renders nothing at all, not even the background.
    if (model.litersAmountText.isNotBlank()) {
        // The corner radius is half the 29dp height, so both ends are fully rounded.
        Row(
            modifier = modifier
                .height(29.dp)
                .background(
                    brush = model.getBackgroundBrush(),
                    shape = RoundedCornerShape(29.dp / 2)
                ),
            horizontalArrangement = Arrangement.Start,
            verticalAlignment = Alignment.CenterVertically
        ) {
            Spacer(modifier = Modifier.width(4.dp))

            // An id of zero or below skips the icon and its trailing gap, which leaves the text
            // 4dp from the left edge.
            if (model.getLitersIconResId() > 0) {
                Image(
                    painter = painterResource(id = model.getLitersIconResId()),
                    contentDescription = null,
                    modifier = Modifier
                )
                Spacer(modifier = Modifier.width(4.dp))
            }

            Text(
                text = model.litersAmountText,
                modifier = Modifier,
                color = model.getTextColor(),
                fontSize = 16.sp,
                fontWeight = FontWeight.Medium,
                textAlign = TextAlign.Center
            )

            Spacer(modifier = Modifier.width(8.dp))
        }
    }
}
