/*
 * Springs the popup back to its resting offset of zero when it has not been marked dismissed.
 */
package io.drarino.common.compose.interfaces.popup

import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.AnimationVector1D
import androidx.compose.runtime.MutableState
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

internal class PopupDismissHandler(
    private val popupDismiss: MutableState<Boolean>,
    private val coroutineScope: CoroutineScope,
    private val popupAnimatedY: Animatable<Float, AnimationVector1D>
): suspend (CoroutineScope, Float) -> Unit {
    override suspend fun invoke(scope: CoroutineScope, offSet: Float) {
        // Once dismissed, the sheet stays where it is instead of returning to zero.
        if (!popupDismiss.value) {
            // Launched in the stored scope, so invoke returns before the animation finishes.
            coroutineScope.launch {
                popupAnimatedY.animateTo(
                    0f,
                )
            }
        }
    }
}
