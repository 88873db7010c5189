/*
 * Draws the rating card: the numbers 1 to 10 in a row, a slider below them, and a ring that
 * follows the slider value. Dragging passes values to model.updateWithSlider, and releasing snaps
 * model.ratingSlider to one of ten stops. The number equal to model.rating is lifted, enlarged,
 * bolder and blue. model.isError turns the slider and the ring red.
 */
package io.drarino.common.compose.screens.feedback.nps

import androidx.compose.animation.animateColorAsState
import androidx.compose.animation.core.animateDpAsState
import androidx.compose.animation.core.animateFloatAsState
import androidx.compose.animation.core.animateIntAsState
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.Slider
import androidx.compose.material.SliderDefaults
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import io.drarino.common.compose.constants.ConstantsColors

import kotlin.math.round

@Composable
internal fun FeedbackNPSScreen.RatingBox() = BoxWithConstraints(
    modifier = Modifier
        .fillMaxWidth()
        .aspectRatio(1.15f)
        .padding(32.dp)
        .background(Color(0xffF2F2F5), RoundedCornerShape(7))
) {
    // Leaves a further 32 dp margin on each side, then splits the rest into ten columns. For
    // example, a maxWidth of 300 dp gives a width of 236 dp and an itemWidth of 23.6 dp.
    val width = maxWidth - 64.dp
    val itemWidth = width / 10
    (1..10).forEach { number ->
        val animateOffset by animateDpAsState(
            targetValue = if (model.rating == null || number != model.rating) {
                // Unselected numbers sit 10 dp lower, so the selected one rises above the row.
                // When rating is null, every number stays unselected.
                10.dp
            } else {
                0.dp
            },
            label = "animateOffset"
        )
        val animateSize by animateFloatAsState(
            targetValue = if (model.rating == null || number != model.rating) {
                16f
            } else {
                20f
            },
            label = "animateSize"
        )
        val animateWeight by animateIntAsState(
            targetValue = if (model.rating == null || number != model.rating) {
                500
            } else {
                600
            },
            label = "animateWeight"
        )
        val animateColor by animateColorAsState(
            targetValue = if (model.rating == null || number != model.rating) {
                Color.Black
            } else {
                ConstantsColors.LIFTED_BLUE
            },
            label = "animateColor"
        )
        // Each number is placed by start padding instead of a Row. For example, number 3 starts at
        // 32 + 2 × 23.6 = 79.2 dp and is centred in one column.
        Text(
            modifier = Modifier
                .padding(top = animateOffset)
                .padding(start = 32.dp + itemWidth * (number - 1))
                .width(itemWidth),
            text = number.toString(),
            color = animateColor,
            fontSize = animateSize.sp,
            textAlign = TextAlign.Center,
            fontWeight = FontWeight(animateWeight),
        )
    }

    // The thumb and both tracks share one colour, so no active segment shows.
    val sliderColor = if (model.isError) {
        Color(0xffED1B34)
    } else {
        Color(0xffB7C0CF)
    }
    // On release, a value of 0.6 becomes round(5.4) = 5, then 5/9 ≈ 0.556. kotlin.math.round
    // rounds ties to even, so 0.5 gives round(4.5) = 4.
    Slider(
        modifier = Modifier
            .align(Alignment.BottomCenter)
            .padding(horizontal = 35.dp)
            .height(34.dp)
            .fillMaxWidth(),
        onValueChange = {
            model.updateWithSlider(it)
        },
        onValueChangeFinished = {
            // Snap the slider to the nearest of the ten rating positions
            val round = round(model.ratingSlider * 9).toInt()
            model.ratingSlider = round / 9f
        },
        value = model.ratingSlider,
        colors = SliderDefaults.colors(
            thumbColor = sliderColor,
            activeTrackColor = sliderColor,
            inactiveTrackColor = sliderColor
        )
    )

    val padding: Dp = 47.dp
    // Ring position along a range inset 47 dp on each side. For example, a maxWidth of 300 dp and
    // a ratingSlider of 0.5 give 206 × 0.5 = 103 dp.
    val width1 = (maxWidth - padding * 2) * model.ratingSlider

    // Red on error, blue once a rating exists, grey before any rating. Unlike the slider, this
    // colour is animated.
    val circleColor by animateColorAsState(
        targetValue = if (model.isError) {
            Color(0xffED1B34)
        } else {
            model.rating?.let {
                ConstantsColors.LIFTED_BLUE
            } ?: Color(0xffB7C0CF)
        },
        label = ""
    )
    // The offset subtracts half of the 34 dp size, so the ring's centre lands at 47 dp + width1.
    // In the example, it starts at 133 dp and is centred at 150 dp.
    Box(
        modifier = Modifier
            .align(Alignment.BottomStart)
            .offset(
                x = (width1 + padding) - 17.dp,
            )
            .size(34.dp)
            .background(Color.White, CircleShape)
            .border(4.dp, circleColor, CircleShape)
    )
}
