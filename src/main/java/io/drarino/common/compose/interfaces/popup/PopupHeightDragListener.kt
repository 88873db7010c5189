package io.drarino.common.compose.interfaces.popup

import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.AnimationVector1D
import androidx.compose.runtime.MutableState
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import kotlin.math.roundToInt

internal class PopupHeightDragListener(
    private val density: Float,
    private val popupAnimatedY: Animatable<Float, AnimationVector1D>,
    private val popupHeight: MutableState<Dp>,
    private val coroutineScope: CoroutineScope,
    private val targetState: MutableState<Dp?>,
    private val popupDismiss: MutableState<Boolean>
): (Float) -> Unit {
    override fun invoke(dragOffset: Float) {
        // Converts the pixel delta to whole dp: 31px at density 3.0 gives 10.33, which rounds to
        // 10.dp.
        val dragValue = (dragOffset / density)
            .roundToInt()
            .dp
        // The animated offset is read as dp, so each delta adds to where the popup currently sits.
        val newY = popupAnimatedY.value.dp + dragValue
        // Past a third of the popup height the popup settles, otherwise it follows the drag
        if (newY > popupHeight.value/3) {
            coroutineScope.launch {
                settlePopup(targetState, popupAnimatedY, newY, popupDismiss)
            }
        } else {
            coroutineScope.launch {
                moveToOffset(newY, popupAnimatedY)
            }
        }
    }
}

/**
 * Past the threshold the sheet stays where the finger left it and the popup is dismissed from
 * there; the dismissal slides it the rest of the way down.
 */
private suspend fun settlePopup(
    target: MutableState<Dp?>,
    anim: Animatable<Float, AnimationVector1D>,
    newY: Dp,
    dismiss: MutableState<Boolean>
) {
    anim.snapTo(newY.value)
    target.value = newY
    dismiss.value = true
}

/**
 * Follows the drag; the sheet is never lifted above its resting place.
 */
private suspend fun moveToOffset(newY: Dp, anim: Animatable<Float, AnimationVector1D>) {
    anim.snapTo(maxOf(newY.value, 0f))
}
