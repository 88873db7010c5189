/*
 * Shows three labelled figures for a refuel session side by side in a fixed-height rounded panel:
 * pump on the left, fuel in the middle and amount on the right. The caller's modifier sets the
 * panel's width. BoxWithConstraints passes that measured width on, and each column takes one third
 * of it. Each column stacks a bold value over a smaller caption, both read from the SessionModel.
 */
package io.drarino.common.compose.screens.tabbar.refuel.session

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import io.drarino.common.compose.constants.ConstantsColors

@Composable
fun SessionInfoContent(modifier: Modifier, model: SessionModel) {
    // Inside this scope, maxWidth is the box's measured width, so the columns scale with the
    // caller's width; a 300.dp panel gives 100.dp columns.
    BoxWithConstraints(
        modifier = modifier
            .height(72.dp)
            .background(ConstantsColors.DIGITAL_INFO, RoundedCornerShape(10.dp))
    ) {
        // Centering a one-third-width column places it between the other two. In a 300.dp box it
        // spans 100.dp to 200.dp, so no columns overlap.
        Column(
            modifier = Modifier
                .align(Alignment.Center)
                .width(maxWidth / 3),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start
        ) {
            // The text fills the column's width, so horizontalAlignment Start has no visible
            // effect and TextAlign.Center does the centering. With maxLines = 1, a long value
            // stays on one line.
            Text(
                text = model.fuelValueText,
                modifier = Modifier
                    .fillMaxWidth(),
                color = Color.Black,
                fontSize = 16.sp,
                fontWeight = FontWeight.Black,
                textAlign = TextAlign.Center,
                maxLines = 1
            )
            // Each column uses the same 4.dp gap, so values and captions line up across the panel.
            Spacer(modifier = Modifier.height(4.dp))
            Text(
                text = model.fuelText,
                modifier = Modifier
                    .fillMaxWidth(),
                color = Color.Black,
                fontSize = 11.sp,
                fontWeight = FontWeight.Normal,
                textAlign = TextAlign.Center,
                maxLines = 1
            )
        }
        Column(
            modifier = Modifier
                .align(Alignment.CenterEnd)
                .width(maxWidth / 3),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start
        ) {
            Text(
                text = model.amountValueText,
                modifier = Modifier
                    .fillMaxWidth(),
                color = Color.Black,
                fontSize = 16.sp,
                fontWeight = FontWeight.Black,
                textAlign = TextAlign.Center,
                maxLines = 1
            )
            Spacer(modifier = Modifier.height(4.dp))
            Text(
                text = model.amountText,
                modifier = Modifier
                    .fillMaxWidth(),
                color = Color.Black,
                fontSize = 11.sp,
                fontWeight = FontWeight.Normal,
                textAlign = TextAlign.Center,
                maxLines = 1
            )
        }
        // This column sits at the start edge because of align, not because of declaration order.
        Column(
            modifier = Modifier
                .align(Alignment.CenterStart)
                .width(maxWidth / 3),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start
        ) {
            Text(
                text = model.pumpValueText,
                modifier = Modifier
                    .fillMaxWidth(),
                color = Color.Black,
                fontSize = 16.sp,
                fontWeight = FontWeight.Black,
                textAlign = TextAlign.Center,
                maxLines = 1
            )
            Spacer(modifier = Modifier.height(4.dp))
            // All three captions share this 11.sp normal-weight style, so a style change here must
            // be repeated in the other columns to keep them matching.
            Text(
                text = model.pumpText,
                modifier = Modifier
                    .fillMaxWidth(),
                color = Color.Black,
                fontSize = 11.sp,
                fontWeight = FontWeight.Normal,
                textAlign = TextAlign.Center,
                maxLines = 1
            )
        }
    }
}
