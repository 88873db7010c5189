/*
 * Renders one entry of a transactions list: an optional year header, then a clickable 53dp row
 * with an icon, a coloured target badge and the amount on the left and the date on the right, then
 * a divider. A custom Layout measures the left-hand Row and writes its width into remembered
 * state. The date Text reads that state to size itself to the space left over, so the date's width
 * follows the measurement of the row beside it.
 */
package io.drarino.common.compose.screens.tabbar.profile.transactions

import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.Divider
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.runtime.mutableStateOf
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.Layout
import androidx.compose.ui.layout.MeasurePolicy
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import io.drarino.common.compose.common.clickModified

@Composable
fun TransactionsItemContent(
    model: TransactionsItemModel,
    onSelect: () -> Unit
) {
    // Width of the left-hand Row in dp. It starts at 0.dp, so the first composition sizes the date
    // to maxWidth - 10.dp. Once the measure policy stores the real width, the state change
    // recomposes the date Text with the narrower width.
    val rowWidth = remember { mutableStateOf(0.dp) }
    Column(
        modifier = Modifier.fillMaxWidth(),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ) {
        // The header is shown only when model.isYearVisible is true. Otherwise the item starts
        // directly with the transaction row.
        if (model.isYearVisible) {
            Box(modifier = Modifier
                    .fillMaxWidth()
                    .height(65.dp)) {
                Text(
                    text = model.year,
                    color = Color.Black,
                    modifier = Modifier
                        .align(Alignment.Center),
                    fontSize = 30.sp,
                    fontWeight = FontWeight.Bold,
                    textAlign = TextAlign.Center
                )
                // Aligned to the bottom of the 65dp header box and inset 15dp on both sides, so it
                // lines up with the divider under the row.
                Divider(
                    modifier = Modifier
                        .align(Alignment.BottomCenter)
                        .padding(horizontal = 15.dp)
                        .fillMaxWidth(),
                    color = Color.Black.copy(0.1f),
                    thickness = 1.dp
                )
            }
        }
        // The 15dp padding comes before the constraints reach the content, so maxWidth is the
        // inner width. The date width is calculated from this inner width.
        BoxWithConstraints(
            modifier = Modifier
                .padding(horizontal = 15.dp)
                .fillMaxWidth()
                .height(53.dp)
                .clickModified { onSelect() }
        ) {
            Layout(
                content = {
                    Row(
                        verticalAlignment = Alignment.CenterVertically
                    ) {
                        // Only a positive resource id draws an icon. With zero or a negative id
                        // the image is skipped, but the following 10dp spacer still indents the
                        // badge.
                        if (model.iconResId > 0) {
                            Image(
                                painter = painterResource(id = model.iconResId),
                                contentDescription = null
                            )
                        }
                        Spacer(Modifier.width(10.dp))
                        // The badge has a fixed 24dp height, and its width wraps the target text
                        // plus 10dp of padding on each side.
                        Box(modifier = Modifier
                                .background(model.color, shape = RoundedCornerShape(4.dp))
                                .height(24.dp)
                        ) {
                            Text(
                                text = model.target,
                                color = Color.White,
                                modifier = Modifier
                                    .align(Alignment.Center)
                                    .padding(horizontal = 10.dp),
                                fontSize = 13.sp,
                                fontWeight = FontWeight.Bold,
                                textAlign = TextAlign.Center
                            )
                        }
                        Spacer(Modifier.width(10.dp))
                        // The amount is kept to one line and sets no overflow, so any text that
                        // does not fit is clipped rather than ellipsized.
                        Text(
                            text = model.amount,
                            color = Color.Black,
                            modifier = Modifier,
                            fontSize = 16.sp,
                            fontWeight = FontWeight.Normal,
                            maxLines = 1,
                        )
                    }
                },
                modifier = Modifier.align(Alignment.CenterStart),
                // Measures the row and records its width so the date text can take the remaining space
                measurePolicy = remember {
                    // Measures the first measurable, the Row, with the incoming constraints and
                    // takes on its exact size. It converts the pixel width to dp through the
                    // layout's density before storing it, then places the Row at the start edge,
                    // mirrored in right-to-left layouts.
                    MeasurePolicy { measurables, constraints ->
                        val placeable = measurables.first().measure(constraints)
                        rowWidth.value = placeable.width.toDp()
                        layout(placeable.width, placeable.height) {
                            placeable.placeRelative(0, 0)
                        }
                    }
                },
            )
            // Worked example: with a maxWidth of 330dp and a measured row of 200dp, the date gets
            // 330 - 200 - 10 = 120dp. Dates longer than that are cut with an ellipsis at the end.
            Text(
                text = model.date,
                color = Color.Black,
                modifier = Modifier
                    .align(Alignment.CenterEnd)
                    .width(this.maxWidth - rowWidth.value - 10.dp),
                fontSize = 13.sp,
                fontWeight = FontWeight.Normal,
                maxLines = 1,
                textAlign = TextAlign.End,
                overflow = TextOverflow.Ellipsis
            )
        }
        // Closes every item, whether or not the year header was shown.
        Divider(
            modifier = Modifier
                .padding(horizontal = 15.dp)
                .fillMaxWidth(),
            color = Color.Black.copy(0.1f),
            thickness = 1.dp
        )
    }
}
