/*
 * Shows a bottom sheet over a dimmed scrim. The sheet slides up from below the screen once it is
 * first measured, and slides back down before the dismissal is reported. PopupContent holds the
 * shared state: a vertical offset in dp driven by an Animatable, a nullable target offset, the
 * measured sheet height and the dismissal flags. heightPolicy sets the first target, a
 * recomposition then launches animateHeight toward it, and handleDismiss points the target at the
 * sheet height and calls onDismissed after the same 250 ms. Drags and drag stops are passed to
 * PopupHeightDragListener and PopupDismissHandler, which get the same state.
 */
package io.drarino.common.compose.interfaces.popup

import androidx.compose.animation.core.Animatable
import androidx.compose.foundation.background
import androidx.compose.foundation.gestures.Orientation
import androidx.compose.foundation.gestures.draggable
import androidx.compose.foundation.gestures.rememberDraggableState
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxScope
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.imePadding
import androidx.compose.foundation.layout.navigationBarsPadding
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.SideEffect
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.Layout
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import io.drarino.common.compose.common.clickModified
import androidx.compose.animation.core.AnimationVector1D
import androidx.compose.animation.core.tween
import androidx.compose.runtime.MutableState
import androidx.compose.ui.layout.MeasurePolicy
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlin.math.max

/**
 * isDismissible gates both the scrim tap and dragging. dismissSignal starts the same slide-out
 * from outside, and updateHeight receives each newly measured sheet height in dp.
 */
@Composable
fun PopupContent(
    content: @Composable BoxScope.() -> Unit,
    topContent: @Composable BoxScope.() -> Unit = { Box(modifier = Modifier.fillMaxWidth()) },
    isDismissible: Boolean,
    dismissSignal: Boolean,
    onDismissed: () -> Unit,
    updateHeight: ((Dp) -> Unit)? = null,
) {
    // Slides and the dismiss delay are launched in this scope, not in the effect's own scope. So
    // when the LaunchedEffect leaves composition as the offset reaches its target, the running
    // slide is not cancelled.
    val coroutineScope = rememberCoroutineScope()
    BoxWithConstraints(
        modifier = Modifier
            .fillMaxSize()
            .navigationBarsPadding(),
    ) {
        val isDismissed = remember { mutableStateOf(false) }
        val contentHeight = remember { mutableStateOf(0.dp) }
        // The offset is stored as a float in dp. Starting at the full available height keeps the
        // bottom-aligned sheet below the screen until the first target of 0 arrives.
        val aOffsetY = remember { Animatable(maxHeight.value) }
        // Stays null until the first measure, so the effect below never runs before the sheet has
        // a height.
        val targetOffsetY = remember { mutableStateOf<Dp?>(null) }
        // Makes sure handleDismiss is scheduled only once, even though isDismissed stays true on
        // every later recomposition.
        val dismiss = remember { mutableStateOf(false) }

        // A launch is scheduled once per target while the target differs from the current offset,
        // after the composition is applied.
        targetOffsetY.value?.let { targetOffsetY ->
            if (targetOffsetY.value != aOffsetY.value)
                LaunchedEffect(targetOffsetY) {
                    animateHeight(coroutineScope, aOffsetY, targetOffsetY)
                }
        }

        // The signal is read on every composition, and this line only ever sets isDismissed to
        // true.
        if (dismissSignal)
            isDismissed.value = true

        if (isDismissed.value && !dismiss.value) {
            dismiss.value = true
            // SideEffect runs after the composition is applied, so the writes in handleDismiss
            // happen outside composition. The new target then brings in the effect above, and the
            // sheet slides down.
            SideEffect {
                handleDismiss(targetOffsetY, contentHeight, coroutineScope, onDismissed)
            }
        }

        // Scrim opacity follows the visible share of the content
        val alpha =
            contentHeight.value.value.let { if (it > 0f) max(it - aOffsetY.value, 0f).div(it) else 0f }

        // Example: a 400 dp sheet at offset 100 is 75% visible, which gives a scrim alpha of
        // 0.375. At the starting offset, which is larger than the height, the alpha is 0.
        Box(
            modifier = Modifier
                .fillMaxSize()
                .background(Color.Black.copy(alpha = 0.5f * alpha))
                .clickModified(enabled = !isDismissed.value && isDismissible) {
                    isDismissed.value = true
                },
        )

        // The top content uses the sheet's offset, so it moves in step during slides and drags.
        Box(
            modifier = Modifier
                .fillMaxSize()
                .offset(y = aOffsetY.value.dp),
            content = topContent
        )

        // Passed to the drag listener, because draggable reports deltas in pixels while the offset
        // is kept in dp.
        val density = LocalDensity.current.density

        // The measure policy tracks the content height and drives the offset animation
        Layout(
            modifier = Modifier
                .fillMaxWidth()
                .align(Alignment.BottomCenter),
            measurePolicy = heightPolicy(
                contentHeight,
                coroutineScope,
                updateHeight,
                aOffsetY,
                targetOffsetY,
            ),
            content = {
                val draggableState = rememberDraggableState(
                    PopupHeightDragListener(
                        density,
                        aOffsetY,
                        contentHeight,
                        coroutineScope,
                        targetOffsetY,
                        isDismissed
                    )
                )

                Box(
                    modifier = Modifier
                        .statusBarsPadding()
                        .navigationBarsPadding()
                        .imePadding()
                        .offset(y = aOffsetY.value.dp)
                        .background(
                            Color.White,
                            RoundedCornerShape(topStart = 20.dp, topEnd = 20.dp),
                        )
                        .draggable(
                            state = draggableState,
                            orientation = Orientation.Vertical,
                            enabled = !isDismissed.value && isDismissible,
                            onDragStopped = PopupDismissHandler(isDismissed, coroutineScope, aOffsetY),
                        ),
                ) {
                    // The sheet is measured without its offset, so heightPolicy reads its resting
                    // height, padding included, however far it has slid.
                    content()
                }
            },
        )
    }
}

/**
 * Every sheet movement that is not a drag runs for this long, so handleDismiss knows when the
 * sheet is out of sight.
 */
private const val POPUP_ANIMATION_MS = 250

/**
 * Launches instead of suspending, so the caller returns at once. A later call makes the Animatable
 * cancel the running animation and continue from the current value.
 */
private fun animateHeight(
    scope: CoroutineScope,
    anim: Animatable<Float, AnimationVector1D>,
    target: Dp
) {
    scope.launch {
        anim.animateTo(target.value, tween(POPUP_ANIMATION_MS))
    }
}

/**
 * Slides the sheet down by its own height, then reports the dismissal.
 */
private fun handleDismiss(
    target: MutableState<Dp?>,
    height: MutableState<Dp>,
    scope: CoroutineScope,
    onDismissed: () -> Unit
) {
    // Example: a 400 dp sheet gets a target of 400, exactly its own height below its resting
    // place, where the scrim alpha reaches 0.
    target.value = height.value
    scope.launch {
        // This waits for the animation's duration rather than for the animation itself, so the
        // timing holds only while both use POPUP_ANIMATION_MS.
        delay(POPUP_ANIMATION_MS.toLong())
        onDismissed()
    }
}

/**
 * Measures the sheet at its own height, keeps contentHeight and the caller's updateHeight in step
 * with it, and on the first measure starts the slide in from below. The animation itself runs
 * from PopupContent through animateHeight once the new target is composed.
 */
private fun heightPolicy(
    contentHeight: MutableState<Dp>,
    scope: CoroutineScope,
    updateHeight: ((Dp) -> Unit)?,
    anim: Animatable<Float, AnimationVector1D>,
    target: MutableState<Dp?>
) = MeasurePolicy { measurables, constraints ->
    val placeables = measurables.map { it.measure(constraints.copy(minHeight = 0)) }
    // With no children, the layout falls back to the minimum width and a height of zero.
    val width = placeables.maxOfOrNull { it.width } ?: constraints.minWidth
    val height = placeables.maxOfOrNull { it.height } ?: 0
    val heightDp = height.toDp()
    // Only a changed height is written, so repeated measures at the same size cause no state write
    // and no callback.
    if (contentHeight.value != heightDp) {
        contentHeight.value = heightDp
        updateHeight?.invoke(heightDp)
    }
    // The sheet starts out of sight (see aOffsetY), so the first target slides it in.
    if (target.value == null) {
        target.value = 0.dp
    }
    // Every child is placed at the top-left. The sheet's own offset modifier moves it, not this
    // placement.
    layout(width, height) {
        placeables.forEach { it.placeRelative(0, 0) }
    }
}
