/*
 * Draws one profile list row: an optional header image, then a 58dp tappable row with icon, title,
 * subtitle and arrow, then an optional divider. The row's children are positioned by a custom
 * Layout that measures them and computes x positions from a side offset and a 14dp gap. The layout
 * writes the space left for the subtitle into remembered state, and the subtitle Text reads that
 * state, so the width settles on a later pass. Tapping the row calls onSelect when it is set.
 */
package io.drarino.common.compose.screens.tabbar.profile

import androidx.compose.foundation.Image
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.material.Divider
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.layout.Layout
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.core.content.ContextCompat
import coil.compose.rememberAsyncImagePainter
import io.drarino.common.compose.constants.ConstantsColors
import io.drarino.common.compose.constants.ConstantsOffsets
import io.drarino.turbo.R

@Composable
fun ProfileItemContent(model: ProfileItemModel) = with(model) {
    // Starts at zero, so the first pass draws the subtitle with no width. The measure block then
    // writes the real width, and Compose recomposes the Text that reads it.
    var subtitleWidth by remember { mutableStateOf(0.dp) }

    Column(
        modifier = Modifier.fillMaxWidth()
    ) {
        // The header is a stretched drawable shown above the row only when showHeader is true.
        if (showHeader) {
            Image(
                painter = rememberAsyncImagePainter(
                    ContextCompat.getDrawable(LocalContext.current, R.drawable.bg_profile_item_top)
                ),
                contentDescription = null,
                modifier = Modifier
                    .height(55.dp)
                    .fillMaxWidth(),
                contentScale = ContentScale.FillBounds
            )
        }

        // The measure block reads the four children by index 0 to 3, so adding, removing or
        // reordering them breaks the positions.
        Layout(
            content = {
                Box(modifier = Modifier
                    .fillMaxHeight()
                    .width(24.dp)) {
                    // The 24dp box is always composed, even with no icon. When iconResId is null,
                    // the measure block skips its width and the gap after it.
                    iconResId?.let {
                        Image(
                            painter = painterResource(it),
                            contentDescription = null,
                            modifier = Modifier
                                .align(Alignment.CenterStart)
                                .size(24.dp)
                        )
                    }
                }

                Box(modifier = Modifier.fillMaxHeight()) {
                    Text(
                        text = title,
                        modifier = Modifier.align(Alignment.CenterStart),
                        color = Color.Black,
                        fontSize = 16.sp,
                        fontWeight = FontWeight.Normal,
                        textAlign = TextAlign.Start,
                        maxLines = 1
                    )
                }

                Box(modifier = Modifier.fillMaxHeight()) {
                    // A null or blank subtitle draws nothing, but its Box still exists so it keeps
                    // index 2.
                    if (!subtitle.isNullOrBlank()) Text(
                        text = subtitle.orEmpty(),
                        modifier = Modifier
                            .align(Alignment.CenterStart)
                            .width(subtitleWidth),
                        color = ConstantsColors.CLOUDY_BLUE_THREE,
                        fontSize = 14.sp,
                        fontWeight = FontWeight.Normal,
                        textAlign = TextAlign.End,
                        overflow = TextOverflow.Ellipsis,
                        maxLines = 1
                    )
                }

                Box(modifier = Modifier.fillMaxHeight()) {
                    Image(
                        painter = painterResource(R.drawable.ic_go_to),
                        contentDescription = null,
                        modifier = Modifier
                            .align(Alignment.CenterStart)
                            .size(8.dp, 13.dp)
                    )
                }
            },
            modifier = Modifier
                .height(58.dp)
                .clickable { onSelect?.invoke() },
        ) { measurables, constraints ->
            val leftPlaceable = measurables[0].measure(constraints)
            // Each child is measured with the row's full constraints, not the space left after the
            // children before it.
            val middlePlaceable = measurables[1].measure(constraints)
            val subtitlePlaceable = measurables[2].measure(constraints)
            val rightPlaceable = measurables[3].measure(constraints)

            // The 14dp gap is converted to pixels with the current density and truncated.
            val space = (14 * density).toInt()
            val offset = (ConstantsOffsets.PROFILE_SIDE_OFFSET.value * density).toInt()
            // For example, at density 2 with a 32px side offset, a 48px icon box, a 100px title, a
            // 16px arrow and a width of 1080: left is 108, secondLeft is 236, right is 1032, and
            // the subtitle gets 1032 - 236 - 28 = 768px, which is 384dp.
            var left = offset
            if (iconResId != null) {
                left += leftPlaceable.width
                left += space
            }

            var secondLeft = left
            secondLeft += middlePlaceable.width
            secondLeft += space

            var right = constraints.maxWidth
            right -= offset
            right -= rightPlaceable.width

            // The subtitle takes the space left between the title and the arrow
            val subW = ((right - secondLeft - space).toDp())
            // A changed width invalidates the subtitle and the row lays out again. Once the value
            // stays the same, no further write happens.
            if (subtitleWidth != subW) {
                subtitleWidth = subW
            }

            // The height comes from the 58dp modifier. Every child goes at y = 0, and each
            // fillMaxHeight box centres its content vertically.
            layout(
                width = constraints.maxWidth,
                height = constraints.maxHeight
            ) {
                leftPlaceable.place(offset, 0)
                middlePlaceable.place(left, 0)
                subtitlePlaceable.place(secondLeft, 0)
                // The arrow's right edge ends one side offset in from the row's right edge.
                rightPlaceable.place(right, 0)
            }
        }

        // The divider is inset by the same side offset as the row content, so it lines up with the
        // icon and the arrow.
        if (showSeparator) {
            Divider(
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(
                        start = ConstantsOffsets.PROFILE_SIDE_OFFSET,
                        end = ConstantsOffsets.PROFILE_SIDE_OFFSET,
                    ),
                color = Color(0x40B7C0CF),
                thickness = 1.dp,
                startIndent = 0.dp
            )
        }
    }
}
