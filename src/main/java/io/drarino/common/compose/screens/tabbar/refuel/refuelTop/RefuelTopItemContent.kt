/*
 * Renders one tappable refuel list row with three parts: an optional round icon at the left, a
 * two-line station and distance column, and a right-aligned column holding an optional fuel badge,
 * the price and a difference line. The price row is measured inside a custom Layout, and its width
 * is written into remembered state. The left column reads that state as its end padding, so its
 * texts stop before the price. Because the state changes during measurement, the first pass uses a
 * width of zero, and a changed value brings one more pass with the real padding.
 */
package io.drarino.common.compose.screens.tabbar.refuel.refuelTop

import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.layout.Layout
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import coil.compose.AsyncImage
import io.drarino.common.compose.common.clickModified
import io.drarino.common.compose.constants.ConstantsColors

@Composable
fun RefuelTopItemContent(
    model: RefuelTopItemModel,
    defaultIconResId: Int,
    onTap: () -> Unit,
) {
    // Width of the price row in dp, starting at 0.dp. It is written only by the measure policy
    // below and read as the left column's end padding.
    var rightWidth by remember { mutableStateOf(0.dp) }

    Box(
        contentAlignment = Alignment.TopStart,
        modifier = Modifier.padding(horizontal = 15.dp).fillMaxWidth().clickModified { onTap() }
    ) {
        // A non-null URL takes precedence over the fallback resource. When the URL is null and
        // defaultIconResId is 0 or negative, no icon is drawn, but the text column still keeps its
        // 48.dp start inset.
        if (model.imageUrl != null) {
            // Clipping the 38.dp square with a 19.dp corner radius, half its side, makes the icon
            // a circle.
            AsyncImage(
                model = model.imageUrl,
                contentDescription = null,
                contentScale = ContentScale.Fit,
                modifier = Modifier.align(Alignment.TopStart).width(38.dp).height(38.dp).clip(RoundedCornerShape(19.dp))
            )
        } else if (defaultIconResId > 0) {
            Image(
                painter = painterResource(defaultIconResId),
                contentDescription = null,
                modifier = Modifier.align(Alignment.TopStart).width(38.dp).height(38.dp).clip(RoundedCornerShape(19.dp)),
                contentScale = ContentScale.Fit
            )
        }

        // The 48.dp start padding covers the 38.dp icon plus a 10.dp gap. The end padding is the
        // measured price width plus 10.dp, so a 70.dp price row makes these texts end 80.dp from
        // the right edge.
        Column(
            Modifier.align(Alignment.TopStart)
                .padding(start = 48.dp, end = rightWidth + 10.dp),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start
        ) {
            // With maxLines = 1 on both texts, the left column stays two lines tall however long
            // the station name is.
            Text(
                text = model.stationText,
                modifier = Modifier.fillMaxWidth(),
                color = Color.Black,
                fontSize = 16.sp,
                fontWeight = FontWeight.Normal,
                textAlign = TextAlign.Start,
                maxLines = 1
            )
            Text(
                text = model.distanceText,
                modifier = Modifier.fillMaxWidth(),
                color = ConstantsColors.CLOUDY_BLUE_THREE,
                fontSize = 13.sp,
                fontWeight = FontWeight.Normal,
                textAlign = TextAlign.Start,
                maxLines = 1
            )
        }

        Column(
            Modifier.align(Alignment.TopEnd),
            horizontalAlignment = Alignment.End,
        ) {
            // Measures the price row so the left column can reserve room for it
            Layout(
                {
                    Row(
                        horizontalArrangement = Arrangement.Start,
                        verticalAlignment = Alignment.CenterVertically
                    ) {
                        // isBlank treats an empty or whitespace-only fuelText as absent, which
                        // drops both the badge and its 6.dp spacer.
                        if (!model.fuelText.isBlank()) {
                            Box(
                                modifier = Modifier.height(18.dp).background(ConstantsColors.F5, RoundedCornerShape(4.dp)),
                                contentAlignment = Alignment.TopStart
                            ) {
                                Text(
                                    text = model.fuelText,
                                    modifier = Modifier.padding(horizontal = 4.dp).align(Alignment.Center),
                                    color = ConstantsColors.SHOP_QUANTITY,
                                    fontSize = 11.sp,
                                    fontWeight = FontWeight.Normal,
                                    textAlign = TextAlign.End,
                                    maxLines = 1
                                )
                            }
                            Spacer(Modifier.width(6.dp))
                        }
                        Text(
                            text = model.priceText,
                            color = Color.Black,
                            fontSize = 16.sp,
                            fontWeight = FontWeight.Normal,
                            textAlign = TextAlign.End,
                            maxLines = 1
                        )
                    }
                },
                measurePolicy = { measurables, constraints ->
                    val placeable = measurables[0].measure(constraints)
                    if (rightWidth != placeable.measuredWidth.toDp()) {
                        // Comparing before writing skips a state write, and the extra pass it
                        // would cause, when the width has not changed. A real change writes once
                        // and lets the left column pick up the new padding.
                        rightWidth = placeable.measuredWidth.toDp()
                    }
                    layout(placeable.measuredWidth, placeable.measuredHeight) {
                        // The single Row child is placed at its own measured size at the origin,
                        // so the Layout adds no space around it.
                        placeable.placeRelative(0, 0)
                    }
                }
            )
            // The color switches to BEST when isBest is set; otherwise it uses the same muted
            // color as the distance text.
            Text(
                text = model.differenceText,
                color =
                if (model.isBest)
                    ConstantsColors.BEST else ConstantsColors.CLOUDY_BLUE_THREE,
                fontSize = 13.sp,
                fontWeight = FontWeight.Normal,
                textAlign = TextAlign.End,
                maxLines = 1
            )
        }
    }
}
