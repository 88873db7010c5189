/*
 * Draws a white panel with rounded top corners that shows a list of stations, one of two
 * empty-state messages, or a loading spinner, depending on model.state. The panel is maxHeight
 * tall and is pushed down by a vertical offset that adds two parts: a slide animation that hides
 * or shows it, and a swipe position that snaps between two anchors. The collapsed anchor leaves
 * only swipeHeight of the panel in view, and the expanded anchor leaves a 60dp gap above it.
 * Swiping works only in the STATIONS state, and any other state snaps the panel back to the
 * collapsed anchor.
 */
package io.drarino.common.compose.screens.tabbar.refuel.refuelTop

import androidx.compose.animation.core.animateDpAsState
import androidx.compose.foundation.background
import androidx.compose.foundation.gestures.Orientation
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.CircularProgressIndicator
import androidx.compose.material.Divider
import androidx.compose.material.ExperimentalMaterialApi
import androidx.compose.material.FractionalThreshold
import androidx.compose.material.Text
import androidx.compose.material.rememberSwipeableState
import androidx.compose.material.swipeable
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.shadow
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.IntOffset
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.ui.unit.times
import io.drarino.common.compose.constants.ConstantsColors
import java.util.UUID
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.launch
import kotlin.math.floor
import kotlin.math.min
import kotlin.math.roundToInt

/**
 * maxHeight sets the panel's own height, the distance it slides when hidden, the collapsed anchor,
 * and how many station rows fit; model supplies the state, the stations, the texts and the
 * selection callback.
 */
@OptIn(ExperimentalMaterialApi::class)
@Composable
fun RefuelTopContent(
    maxHeight: Dp,
    model: RefuelTopModel
) {
    // Sets how much of the panel stays in view when collapsed. For STATIONS with more than two
    // stations this is 35 + 2×55 + 30 = 175dp, and with one station it is 35 + 55 = 90dp. Empty
    // states get 80dp.
    val swipeHeight = when (model.state) {
        RefuelTopState.STATIONS -> {
            if (model.stations.size > 2) {
                35.dp + 55.dp * 2 + 30.dp
            } else {
                35.dp + model.stations.size * 55.dp
            }
        }

        // Matches the loading branch below: 24dp spacer, 24dp spinner and 16dp spacer.
        RefuelTopState.LOADING -> 64.dp
        else -> 80.dp
    }

    // Offset of the expanded anchor (state 0), so the expanded panel starts 60dp below its
    // container's top.
    val peekHeight = 60.dp

    val density = LocalDensity.current

    val peekHeightPx = with(density) { peekHeight.toPx() }
    // Offset of the collapsed anchor (state 1). For example, with maxHeight 600dp and one station
    // this is 600 − 90 = 510dp, leaving a 90dp strip in view.
    val fullHeightPx = with(density) { (maxHeight - swipeHeight).toPx() }

    // Starts at state 1, so the panel first appears collapsed.
    val swipeableState = rememberSwipeableState(1)

    // Maps pixel offsets to swipe states. swipeable requires these to be in pixels, which is why
    // both heights are converted with the current density.
    val anchors = mapOf(peekHeightPx to 0, fullHeightPx to 1)

    // Outside STATIONS the swipe is disabled, so a panel left expanded could not be dragged back;
    // this forces it to the collapsed anchor.
    if (model.state != RefuelTopState.STATIONS && swipeableState.currentValue != 1) {
        // A fresh key on every recomposition restarts the snap back to the collapsed anchor
        LaunchedEffect(UUID.randomUUID().toString()) {
            // snapTo is a suspend call, so it runs in a coroutine started on a new MainScope.
            MainScope().launch {
                swipeableState.snapTo(1)
            }
        }
    }

    // Slides the whole panel down by maxHeight when model.isVisible is false, pushing it fully
    // below its resting area, and animates back to 0 when it becomes visible.
    val animatedProgress by animateDpAsState(
        targetValue = if (model.isVisible) {
            0.dp
        } else {
            maxHeight
        },
        label = "offset"
    )

    // Caps the rows at how many 55dp steps fit below 84dp, and never more than the station count.
    // For example, maxHeight 300dp gives floor(216 / 55) = 3 rows.
    val maxStationsToShow = min(floor((maxHeight.value - 84f) / 55f).toInt(), model.stations.size)

    // The offset lambda reads animatedProgress and the swipe offset during layout, so dragging
    // moves the panel. Drag stays off unless the state is STATIONS, and a release past 30% of the
    // distance between anchors settles on the other anchor.
    Column(
        modifier = Modifier
            .fillMaxWidth()
            .height(maxHeight)
            .offset { IntOffset(0, (animatedProgress.toPx() + swipeableState.offset.value).roundToInt()) }
            .swipeable(
                state = swipeableState,
                anchors = anchors,
                orientation = Orientation.Vertical,
                enabled = model.state == RefuelTopState.STATIONS,
                thresholds = { _, _ -> FractionalThreshold(0.3f) }
            )
            .shadow(
                elevation = 5.dp,
                shape = RoundedCornerShape(
                    topStart = 20.dp,
                    topEnd = 20.dp,
                    bottomEnd = 0.dp,
                    bottomStart = 0.dp
                )
            )
            .background(
                color = Color.White,
                shape = RoundedCornerShape(
                    topStart = 20.dp,
                    topEnd = 20.dp,
                    bottomEnd = 0.dp,
                    bottomStart = 0.dp
                )
            ),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        // The STATIONS, NO_FILTERED and NO_STATIONS branches each start with the same 10dp spacer
        // and 47×4dp handle bar. The remaining states, including LOADING, show only the spinner.
        when (model.state) {
            RefuelTopState.STATIONS -> {
                Spacer(modifier = Modifier.height(10.dp))
                Box(
                    modifier = Modifier
                        .width(47.dp)
                        .height(4.dp)
                        .background(
                            color = Color.Black.copy(alpha = 0.1f),
                            shape = RoundedCornerShape(2.dp)
                        )
                )

                // The top part adds up to 10 + 4 + 21 = 35dp, the same 35dp base used in
                // swipeHeight.
                Spacer(modifier = Modifier.height(21.dp))

                Column(
                    modifier = Modifier.fillMaxWidth(),
                    verticalArrangement = Arrangement.Top,
                    horizontalAlignment = Alignment.Start
                ) {
                    // Only the first maxStationsToShow stations are drawn. Tapping a row passes
                    // its stationId to model.onSelect.
                    model.stations.take(maxStationsToShow).forEachIndexed { index, stationModel ->
                        RefuelTopItemContent(
                            stationModel,
                            model.defaultIconResId,
                            onTap = {
                                model.onSelect(stationModel.stationId)
                            }
                        )
                        // Dividers go only between rows. With 3 rows, they follow index 0 and
                        // index 1 but not the last row.
                        if (index < maxStationsToShow - 1) {
                            Spacer(modifier = Modifier.height(8.dp))
                            Divider(
                                modifier = Modifier
                                    .fillMaxWidth()
                                    .padding(start = 63.dp, end = 15.dp),
                                color = Color.Black.copy(alpha = 0.1f),
                                thickness = 1.dp
                            )
                            Spacer(modifier = Modifier.height(8.dp))
                        }
                    }
                }
            }

            // Same layout as NO_STATIONS, with the filter-specific title and subtitle.
            RefuelTopState.NO_FILTERED -> {
                Spacer(modifier = Modifier.height(10.dp))
                Box(
                    modifier = Modifier
                        .width(47.dp)
                        .height(4.dp)
                        .background(
                            color = Color.Black.copy(alpha = 0.1f),
                            shape = RoundedCornerShape(2.dp)
                        )
                )

                Spacer(modifier = Modifier.height(10.dp))

                Text(
                    text = model.emptyFilteredTitle,
                    modifier = Modifier.fillMaxWidth(),
                    color = Color.Black,
                    fontSize = 16.sp,
                    fontWeight = FontWeight.Bold,
                    textAlign = TextAlign.Center,
                    maxLines = 1
                )

                Spacer(modifier = Modifier.height(5.dp))

                Text(
                    text = model.emptyFilteredSubtitle,
                    modifier = Modifier.fillMaxWidth(),
                    color = ConstantsColors.CLOUDY_BLUE_THREE,
                    fontSize = 13.sp,
                    fontWeight = FontWeight.Normal,
                    textAlign = TextAlign.Center,
                    maxLines = 1
                )

                // The spacers and handle here total 10 + 4 + 10 + 5 + 13 = 42dp, leaving 38dp of
                // the 80dp collapsed strip for the two single-line texts.
                Spacer(modifier = Modifier.height(13.dp))
            }

            // Shown with the station-specific empty texts.
            RefuelTopState.NO_STATIONS -> {
                Spacer(modifier = Modifier.height(10.dp))
                Box(
                    modifier = Modifier
                        .width(47.dp)
                        .height(4.dp)
                        .background(
                            color = Color.Black.copy(alpha = 0.1f),
                            shape = RoundedCornerShape(2.dp)
                        )
                )

                Spacer(modifier = Modifier.height(10.dp))

                Text(
                    text = model.emptyStationsTitle,
                    modifier = Modifier.fillMaxWidth(),
                    color = Color.Black,
                    fontSize = 16.sp,
                    fontWeight = FontWeight.Bold,
                    textAlign = TextAlign.Center,
                    maxLines = 1
                )

                Spacer(modifier = Modifier.height(5.dp))

                Text(
                    text = model.emptyStationsSubtitle,
                    modifier = Modifier.fillMaxWidth(),
                    color = ConstantsColors.CLOUDY_BLUE_THREE,
                    fontSize = 13.sp,
                    fontWeight = FontWeight.Normal,
                    textAlign = TextAlign.Center,
                    maxLines = 1
                )

                Spacer(modifier = Modifier.height(13.dp))
            }

            else -> {
                // These 24 + 24 + 16dp add up to the 64dp used for LOADING in swipeHeight.
                Spacer(modifier = Modifier.height(24.dp))

                CircularProgressIndicator(
                    modifier = Modifier.size(24.dp),
                    color = ConstantsColors.LIFTED_BLUE,
                    strokeWidth = 2.dp
                )

                Spacer(modifier = Modifier.height(16.dp))
            }
        }
    }
}
