/*
 * Receives each Coil painter state and, once the painter reports an intrinsic size, stores the
 * matching height in the shared state so that readers recompose.
 */
package io.drarino.common.compose.screens.tabbar.products.productPack

import androidx.compose.runtime.MutableState
import androidx.compose.ui.unit.Dp

import coil.compose.AsyncImagePainter

import kotlin.math.ceil

// Adjusts the height so the loaded image keeps its aspect ratio at the given width.
internal class ProductPackImageSizeListener(
    private val maxWidth: Float,
    private val maxHeight: MutableState<Dp>,
) : Function1<AsyncImagePainter.State, Unit> {
    override fun invoke(state: AsyncImagePainter.State) {
        // When the state has no painter, the size is null and the height is left unchanged.
        val size = state.painter?.intrinsicSize

        size?.let {
            val aspectRatio = it.height / it.width
            // An 800x600 image at maxWidth 360 gives ratio 0.75 and height 270; ceil rounds
            // fractional heights up.
            val onDemandHeight = ceil(maxWidth * aspectRatio)
            // Writing only when the value differs avoids needless state updates.
            if (maxHeight.value.value != onDemandHeight) {
                maxHeight.value = Dp(onDemandHeight)
            }
        }
    }
}
