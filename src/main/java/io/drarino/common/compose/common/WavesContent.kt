/*
 * Draws two animated wave layers whose top edge sits at a height set by a progress fraction.
 * WavesContent caps progress at 1 and centres WavesOnCanvas inside the caller's modifier.
 * WavesOnCanvas derives a flattening factor from progress and runs looping scroll and amplitude
 * animations. It then stacks two clipped Canvas layers, each shifted down by the unfilled share of
 * height, that build a quadratic wave path per frame. Animation values are read inside the draw
 * lambdas, so ticking frames redraw the canvases.
 */
package io.drarino.common.compose.common

import androidx.compose.animation.core.LinearEasing
import androidx.compose.animation.core.RepeatMode
import androidx.compose.animation.core.animateFloat
import androidx.compose.animation.core.infiniteRepeatable
import androidx.compose.animation.core.rememberInfiniteTransition
import androidx.compose.animation.core.tween
import androidx.compose.foundation.Canvas
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.offset
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Path
import androidx.compose.ui.graphics.RectangleShape
import androidx.compose.ui.graphics.TileMode
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import io.drarino.common.compose.constants.ConstantsColors
import kotlin.math.ceil

@Composable
fun WavesContent(
    modifier: Modifier,
    progress: Float,
    height: Dp,
) {
    Box(
        modifier = modifier,
        contentAlignment = Alignment.Center,
    ) {
        // Only the upper bound is capped: for example 1.3 becomes 1, which gives zero vertical
        // offset and fully flattened waves.
        WavesOnCanvas(
            progress = progress.coerceAtMost(1f),
            height = height,
        )
    }
}

@Composable
private fun WavesOnCanvas(
    progress: Float,
    height: Dp,
) {
    // Flattens the waves over the last 10% of progress
    val progressFix = if (progress > 0.9f) {
        // Ramps from 1 down to 0 across progress 0.9 to 1. For example, 0.95 gives 1 - 0.05 / 0.1
        // = 0.5, so both the amplitude and the second layer's extra offset are halved.
        1f - ((progress - 0.9f) / 0.1f)
    } else {
        1f
    }
    // One transition drives the two amplitude animations and the other drives the two horizontal
    // phase animations.
    val infiniteTransition = rememberInfiniteTransition("")
    val infiniteTransition2 = rememberInfiniteTransition("")
    // Phase for the first layer runs 0 to 1 every 2500 ms and restarts, shifting that wave by one
    // full wavelength per cycle.
    val progressAnim = infiniteTransition2.animateFloat(
        initialValue = 0f,
        targetValue = 1f,
        animationSpec = infiniteRepeatable(
            animation = tween(
                durationMillis = 2500,
                easing = LinearEasing,
            ),
        ),
        label = ""
    )
    // Amplitude ratio swings between 0.6 and 0.3 times progressFix and reverses every 1800 ms.
    val amplitudeRatioXAnim = infiniteTransition.animateFloat(
        initialValue = 0.6f * progressFix,
        targetValue = 0.3f * progressFix,
        animationSpec = infiniteRepeatable(
            animation = tween(
                durationMillis = 1800,
                easing = LinearEasing,
            ),
            repeatMode = RepeatMode.Reverse,
        ),
        label = ""
    )
    // Runs 1 to 0 over 1000 ms, so the second layer scrolls the opposite way and faster than the
    // first.
    val progressAnim2 = infiniteTransition2.animateFloat(
        initialValue = 1f,
        targetValue = 0f,
        animationSpec = infiniteRepeatable(
            animation = tween(
                durationMillis = 1000,
                easing = LinearEasing,
            ),
        ),
        label = ""
    )
    val amplitudeRatioXAnim2 = infiniteTransition.animateFloat(
        initialValue = 0.6f * progressFix,
        targetValue = 0.3f * progressFix,
        animationSpec = infiniteRepeatable(
            animation = tween(
                durationMillis = 1800,
                easing = LinearEasing,
            ),
            repeatMode = RepeatMode.Reverse,
        ),
        label = ""
    )
    // With height 200.dp and progress 0.25 this gives 150.dp, pushing the wave line down to that
    // depth; the clip hides what falls below.
    val progressIndicatorOffset = height * (1f - progress)
    BoxWithConstraints(
        modifier = Modifier
            .fillMaxSize()
            .clip(RectangleShape)
    ) {
        // The wavelength is the max width in dp divided by 1.2, then turned into pixels. For
        // example, 360dp at density 2 gives 300 × 2 = 600 px.
        val width = maxWidth.value / 1.2f
        val resolution = LocalDensity.current.density
        val widthPx = (width * resolution).toInt()

        Canvas(
            modifier = Modifier
                .fillMaxSize()
                .offset(y = progressIndicatorOffset),
            onDraw = remember(widthPx, amplitudeRatioXAnim, progressAnim) {
                {
                    // A control point at twice the amplitude makes each quadratic curve peak at
                    // exactly amplitudePx. For example, 10dp × 0.6 gives a 6dp crest.
                    val amplitudePx = (10.dp * amplitudeRatioXAnim.value).toPx()
                    val waveLength = widthPx.toFloat()
                    val halfWaveLength = waveLength / 2

                    val path = Path()
                    // Start x ranges from -waveLength to 0. The pattern repeats every full
                    // wavelength (one up and one down half wave), so phase 1 lines up with phase 0
                    // and the loop is seamless.
                    val startOffsetPx = -widthPx + waveLength * progressAnim.value
                    path.moveTo(startOffsetPx, 0f)
                    // Two extra half waves cover the up to one-wavelength lead left of 0. For
                    // example, a width of 720 px with half waves of 300 px gives ceil(4.4) = 5
                    // halves, spanning from -600 to 900 px.
                    val waveCount = ceil(size.width / halfWaveLength + 2).toInt()

                    var x = 0
                    while (x < waveCount) {
                        // Alternating the control point's sign turns successive half waves into a
                        // crest and then a trough.
                        val dx = if (x % 2 == 0) amplitudePx * 2 else amplitudePx * -2
                        path.relativeQuadraticTo(
                            dx1 = halfWaveLength / 2,
                            dy1 = dx,
                            dx2 = halfWaveLength,
                            dy2 = 0f,
                        )
                        x++
                    }

                    // The path drops to the bottom corners, and the filled draw closes the shape
                    // back to the start, so everything below the wave is painted.
                    path.lineTo(size.width, size.height)
                    path.lineTo(0f, size.height)

                    drawPath(
                        path = path,
                        brush = Brush.verticalGradient(
                            colors = listOf(
                                ConstantsColors.LIFTED_GRADIENT.copy(alpha = 0.5f),
                                ConstantsColors.LIFTED_BLUE.copy(alpha = 0.5f),
                            )
                        )
                    )
                }
            },
        )

        // This layer sits 4.dp × progressFix below the first, uses twice the amplitude scale and
        // draws on top at 0.9 alpha.
        Canvas(
            modifier = Modifier
                .fillMaxSize()
                .offset(
                    y = progressIndicatorOffset + 4.dp * progressFix,
                ),
            onDraw = remember(widthPx, amplitudeRatioXAnim2, progressAnim2) {
                {
                    val amplitudePx = (20.dp * amplitudeRatioXAnim2.value).toPx()
                    val waveLength = widthPx.toFloat()
                    val halfWaveLength = waveLength / 2

                    val path = Path()
                    val startOffsetPx = -widthPx + waveLength * progressAnim2.value
                    path.moveTo(startOffsetPx, 0f)

                    val waveCount = ceil(size.width / halfWaveLength + 2).toInt()

                    var x = 0
                    while (x < waveCount) {
                        val dx = if (x % 2 == 0) amplitudePx * 2 else amplitudePx * -2
                        path.relativeQuadraticTo(
                            dx1 = halfWaveLength / 2,
                            dy1 = dx,
                            dx2 = halfWaveLength,
                            dy2 = 0f,
                        )
                        x++
                    }

                    path.lineTo(size.width, size.height)
                    path.lineTo(0f, size.height)

                    drawPath(
                        path = path,
                        brush = Brush.linearGradient(
                            colors = listOf(
                                ConstantsColors.LIFTED_BLUE.copy(alpha = 0.9f),
                                ConstantsColors.LIFTED_GRADIENT.copy(alpha = 0.9f),
                            ),
                            start = Offset(0f, Float.POSITIVE_INFINITY),
                            end = Offset(Float.POSITIVE_INFINITY, 0f),
                            tileMode = TileMode.Clamp,
                        ),
                    )
                }
            }
        )
    }
}
