/*
 * Renders one feedback question as a 1 to 5 rating scale: the question text, a row of numbers, a
 * slider with a drawn circular thumb laid over it, and the two end labels. All state lives in the
 * model. Drags reach it through updateWithSlider, and on release ratingSlider is snapped to a
 * quarter stop. The highlighted number and the thumb border follow rating and isError, and the
 * drawn thumb is placed from ratingSlider, so it tracks the value the slider holds.
 */
package io.drarino.common.compose.screens.feedback.questions

import androidx.compose.animation.animateColorAsState
import androidx.compose.animation.core.animateDpAsState
import androidx.compose.animation.core.animateFloatAsState
import androidx.compose.animation.core.animateIntAsState
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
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
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import kotlin.math.round

import io.drarino.common.compose.constants.ConstantsColors

@Composable
fun FeedbackQuestionItemContent(model: FeedbackQuestionItemModel) {

    Column(
        modifier = Modifier.fillMaxWidth(),
        horizontalAlignment = Alignment.CenterHorizontally
    ) {

        Text(
            modifier = Modifier
                .padding(horizontal = 42.dp)
                .fillMaxWidth(),
            text = model.question,
            color = Color.Black,
            fontSize = 16.sp,
            fontWeight = FontWeight.Normal,
            textAlign = TextAlign.Center
        )

        Spacer(modifier = Modifier.height(8.dp))

        // BoxWithConstraints supplies maxWidth, which the thumb offset below needs. The number row
        // sits at the top and the 34dp slider at the bottom of this 68dp box.
        BoxWithConstraints(
            modifier = Modifier
                .fillMaxWidth()
                .height(68.dp)
        ) {

            Row(
                modifier = Modifier
                    .align(Alignment.TopCenter)
                    .padding(horizontal = 42.dp)
                    .fillMaxWidth(),
                horizontalArrangement = Arrangement.SpaceBetween,
                verticalAlignment = Alignment.Top
            ) {
                // The loop always runs five times in the same order, so each animate call keeps
                // its own state across recompositions. When rating is null, no number matches and
                // all five stay in their plain style.
                for (it in 1..5) {
                    // The selected number gets no top padding while the others are pushed down
                    // 10dp, so the chosen one appears raised above the rest.
                    val animatedOffset = animateDpAsState(
                        targetValue = if (it == model.rating) 0.dp else 10.dp,
                        label = "animateOffset"
                    )
                    val animatedFontSize = animateFloatAsState(
                        targetValue = if (it == model.rating) 20f else 16f,
                        label = "animateSize"
                    )
                    val animatedFontWeight = animateIntAsState(
                        targetValue = if (it == model.rating) 600 else 500,
                        label = "animateWeight"
                    )
                    val animatedColor = animateColorAsState(
                        targetValue = if (it == model.rating) ConstantsColors.LIFTED_BLUE else Color.Black,
                        label = "animateColor"
                    )
                    // The outer numbers align to their own edges and the middle three are
                    // centered.
                    val textAlign = when (it) {
                        1 -> TextAlign.Start
                        5 -> TextAlign.End
                        else -> TextAlign.Center
                    }

                    Text(
                        modifier = Modifier
                            .padding(top = animatedOffset.value),
                        text = it.toString(),
                        fontSize = animatedFontSize.value.sp,
                        fontWeight = FontWeight(animatedFontWeight.value),
                        color = animatedColor.value,
                        textAlign = textAlign
                    )
                }
            }

            // One color is used for the thumb and both track parts, so the built-in slider shows
            // no contrast between its active and inactive track. It is red while the model reports
            // an error and grey otherwise.
            val color = if (model.isError) {
                Color(0xFFED1B34)
            } else {
                Color(0xFFB7C0CF)
            }

            // When dragging ends, the value snaps to the nearest of five stops, 0, 0.25, 0.5, 0.75
            // and 1, matching ratings 1..5. For example, 0.6 × 4 = 2.4, which rounds to 2, giving
            // 0.5. round rounds halves to even, so 0.375 snaps up to 0.5 and 0.125 snaps down to 0.
            Slider(
                value = model.ratingSlider,
                onValueChange = {
                    model.updateWithSlider(it)
                },
                modifier = Modifier
                    .align(Alignment.BottomCenter)
                    .padding(horizontal = 35.dp)
                    .height(34.dp)
                    .fillMaxWidth(),
                colors = SliderDefaults.colors(
                    thumbColor = color,
                    activeTrackColor = color,
                    inactiveTrackColor = color,
                ),
                onValueChangeFinished = {
                    // Find nearest rating selection
                    val rawSelection = 4 * model.ratingSlider
                    val nearestSelection = round(rawSelection).toInt()
                    model.ratingSlider = nearestSelection / 4f
                }
            )

            // This is the inset from each side of the box over which the centre of the drawn thumb
            // travels.
            val padding = 47.dp

            // The travel width is scaled by ratingSlider. For example, with maxWidth 360dp and
            // ratingSlider 0.5, the offset is (360 − 94) × 0.5 = 133dp.
            val offset = maxWidth.minus(padding.times(2)).times(model.ratingSlider)

            // The border is red on error, blue once any rating exists and grey otherwise, and it
            // animates between these colors.
            val borderColor by animateColorAsState(
                targetValue = when {
                    model.isError -> Color(0xFFED1B34)
                    model.rating != null -> ConstantsColors.LIFTED_BLUE
                    else -> Color(0xFFB7C0CF)
                },
                label = ""
            )

            Box(
                modifier = Modifier
                    .align(Alignment.BottomStart)
                    .offset(x = offset + padding - 17.dp)
                    .size(34.dp)
                    .background(color = Color.White, shape = CircleShape)
                    .border(width = 4.dp, color = borderColor, shape = CircleShape)
            )
        }

        Spacer(modifier = Modifier.height(2.dp))

        // The low and high end labels are pinned to opposite corners, inside the same 42dp inset
        // as the number row.
        Box(
            modifier = Modifier
                .fillMaxWidth()
                .padding(horizontal = 42.dp),
            contentAlignment = Alignment.TopStart
        ) {
            Text(
                modifier = Modifier
                    .align(Alignment.TopStart),
                text = model.ratingNegative,
                fontSize = 14.sp,
                fontWeight = FontWeight.Normal,
                color = Color(0xFFB7C0CF),
                textAlign = TextAlign.Start
            )

            Text(
                modifier = Modifier
                    .align(Alignment.TopEnd),
                text = model.ratingPositive,
                fontSize = 14.sp,
                fontWeight = FontWeight.Normal,
                color = Color(0xFFB7C0CF),
                textAlign = TextAlign.End
            )
        }
    }
}
