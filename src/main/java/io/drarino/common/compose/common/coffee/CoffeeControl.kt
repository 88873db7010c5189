/*
 * Shows a horizontally scrolling strip of coffee items with a row of page dots drawn over its
 * bottom edge. On each composition it sums the items' measured widths and compares them with the
 * scroll offset to pick which item counts as current. The result is stored in currentIndex, which
 * the dot row reads to widen and recolour one dot. Tapping an item passes its product to
 * onPurchase.
 */
package io.drarino.common.compose.common.coffee

import androidx.compose.animation.animateColorAsState
import androidx.compose.animation.core.animateDpAsState
import androidx.compose.foundation.background
import androidx.compose.foundation.horizontalScroll
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.ScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.unit.dp
import io.drarino.common.compose.constants.ConstantsColors
import io.drarino.common.compose.screens.tabbar.refuel.session.SessionCoffeeItemModel
import io.drarino.common.network.entities.ShoppingProduct

/**
 * The caller can pass its own ScrollState to read or drive the scroll position; otherwise a
 * remembered one is used.
 */
@Composable
fun CoffeeControl(
    items: List<SessionCoffeeItemModel>,
    state: ScrollState = rememberScrollState(),
    onPurchase: (shoppingProduct: ShoppingProduct) -> Unit
) = BoxWithConstraints(
    modifier = Modifier
        .fillMaxWidth()
        .height(118.dp)
        .background(ConstantsColors.DIGITAL_INFO)
) {
    // Used to turn the scroll offset from pixels into dp so it can be compared with the measured
    // widths.
    val density = LocalDensity.current.density
    val currentIndex = remember { mutableStateOf(0) }
    var currentWidth = 0.dp
    var index = 0

    // Highlighted item: the first one whose end, less a third of the visible width, reaches the scroll offset
    for (item: SessionCoffeeItemModel in items) {
        // An item whose width is zero adds nothing to the sum but is still counted in index.
        if (item.measuredWidth > 0.dp) {
            currentWidth += item.measuredWidth
        }

        val visibleWidth = maxWidth / 3

        // Example: maxWidth 360dp gives visibleWidth 120dp; with 150dp items at a 100dp scroll,
        // the first gives 30 < 100 so index becomes 1, and the second gives 180 so the loop stops
        // at 1.
        if (currentWidth - visibleWidth < (state.value / density).dp) {
            index++
        } else {
            break
        }
    }

    // This is reassigned on every composition. If every item passes the test, index equals
    // items.size and no dot matches.
    currentIndex.value = index

    Row(
        modifier = Modifier
            .height(117.dp)
            .fillMaxWidth()
            .horizontalScroll(
                state = state
            )
    ) {
        for (item: SessionCoffeeItemModel in items) {
            Spacer(
                modifier = Modifier
                    .width(15.dp)
            )

            CoffeeItemContent(item) {
                onPurchase(item.product)
            }
        }

        Spacer(
            modifier = Modifier
                .width(15.dp)
        )
    }

    // Because the box stacks its children, this row is drawn on top of the scrolling row, 8dp
    // above the bottom.
    Row(
        modifier = Modifier
            .align(
                Alignment.BottomCenter
            )
            .padding(
                bottom = 8.dp
            )
    ) {
        Spacer(
            modifier = Modifier
                .width(5.dp)
        )

        // The destructured value is the position from withIndex, not the item, so it can be
        // compared with currentIndex.
        for ((current) in items.withIndex()) {
            // When currentIndex changes, the old dot shrinks back to 10dp and the new one grows to
            // 38dp.
            val width = animateDpAsState(
                if (current == currentIndex.value) {
                    38.dp
                } else {
                    10.dp
                }
            )

            val color = animateColorAsState(
                if (current == currentIndex.value) {
                    ConstantsColors.LIFTED_BLUE
                } else {
                    ConstantsColors.D9
                }
            )

            Box(
                modifier = Modifier
                    .height(10.dp)
                    .width(width.value)
                    .background(color.value, RoundedCornerShape(10.dp))
            )

            Spacer(
                modifier = Modifier
                    .width(5.dp)
            )
        }
    }
}
