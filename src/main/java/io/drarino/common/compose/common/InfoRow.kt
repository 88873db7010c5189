/*
 * Lays out one label row: the left and right texts are measured at their own widths on a single
 * line, and the middle element takes whatever width is left, either the dots image or an empty
 * spacer.
 */
package io.drarino.common.compose.common

import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.padding
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import io.drarino.common.compose.constants.ConstantsColors

/**
 * A row of two texts joined by a dotted leader, e.g. "Distance ........ 1.2 km". The dots image
 * fills the width left between the texts.
 */
@Composable
fun InfoRow(
    modifier: Modifier = Modifier,
    leftText: String,
    rightText: String,
    verticalDotsResId: Int
) {
    Row(
        modifier = modifier,
        horizontalArrangement = Arrangement.Start,
        verticalAlignment = Alignment.Bottom
    ) {
        Text(
            text = leftText,
            fontSize = 16.sp,
            fontWeight = FontWeight.Normal,
            color = ConstantsColors.CLOUDY_BLUE_THREE,
            maxLines = 1
        )
        // A resource id of 0 means no dots, only the gap.
        if (verticalDotsResId > 0) {
            // weight(1f) gives the image the width left after both texts, minus 10dp of side
            // padding: in a 300dp row with texts of 80dp and 60dp, the dots are drawn 150dp wide
            // and scaled to that width; the 4dp vertical padding lifts them off the row's bottom
            // edge.
            Image(
                painter = painterResource(verticalDotsResId),
                contentDescription = null,
                modifier = Modifier
                    .weight(1f)
                    .padding(horizontal = 5.dp, vertical = 4.dp),
                contentScale = ContentScale.FillWidth
            )
        } else {
            // Any id of 0 or below lands here, including negative ones; the weighted spacer still
            // pushes the right text to the row's end.
            Spacer(modifier = Modifier.weight(1f))
        }
        Text(
            text = rightText,
            fontSize = 16.sp,
            fontWeight = FontWeight.Medium,
            color = Color.Black,
            maxLines = 1
        )
    }
}
