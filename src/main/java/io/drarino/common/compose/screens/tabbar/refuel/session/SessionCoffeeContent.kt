/*
 * Renders the coffee-shopping block of a session screen when the model reports shopping as
 * available, and renders nothing otherwise. Before laying out, it walks the model's shopping items
 * and sums their measured widths to find the item index that lines up with a scroll offset, then
 * stores that index in remembered state. The visible part is a centered column with a title, a
 * subtitle and a CoffeeControl built from the same item list, whose callback hands each selection
 * to the model's createOrder.
 */
package io.drarino.common.compose.screens.tabbar.refuel.session

import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.rememberScrollState
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import io.drarino.common.compose.common.coffee.CoffeeControl
import io.drarino.common.compose.constants.ConstantsColors

@Composable
fun SessionCoffeeContent(model: SessionModel) {
    BoxWithConstraints(modifier = Modifier.fillMaxWidth()) {
        // Pixels per dp, used below to turn the scroll state's pixel offset into dp so it can be
        // compared with the item widths, which are in dp.
        val density = LocalDensity.current.density;
        if (model.shoppingAvailable) {
            val coffeeIndex = remember { mutableStateOf(0) }
            val scrollValue = rememberScrollState().value
            var totalWidth = 0.dp
            // Index of the first item whose accumulated width, less a third of the box, reaches the scroll offset
            var index = 0
            for (item in model.shoppingItems) {
                // Items whose width is still 0dp add nothing, so the running sum covers only items
                // that have been measured.
                if (item.measuredWidth > 0.dp) {
                    totalWidth += item.measuredWidth;
                }
                // Example: a 300dp box gives a 100dp lead, and the scroll offset is 100dp with
                // items 120dp wide. After the first item, 120 − 100 = 20 is below 100, so index
                // becomes 1. After the second item, 240 − 100 = 140 reaches 100, so the loop stops
                // at index 1. If no item reaches the offset, index ends equal to the list size.
                if ((totalWidth - maxWidth / 3) >= (scrollValue / density).dp) {
                    break;
                }
                index++
            }
            coffeeIndex.value = index;
            Column(
                modifier = Modifier.fillMaxWidth(),
                horizontalAlignment = Alignment.CenterHorizontally
            ) {
                Text(
                    modifier = Modifier.fillMaxWidth(),
                    text = model.shoppingTitle,
                    color = Color.Black,
                    fontSize = 16.sp,
                    fontWeight = FontWeight.Black,
                    textAlign = TextAlign.Center
                )
                Spacer(modifier = Modifier.height(4.dp))
                Text(
                    modifier = Modifier.fillMaxWidth(),
                    text = model.shoppingSubtitle,
                    color = ConstantsColors.CLOUDY_BLUE_THREE,
                    fontSize = 14.sp,
                    fontWeight = FontWeight.Normal,
                    textAlign = TextAlign.Center
                )
                Spacer(modifier = Modifier.height(12.dp))
                // The lambda forwards whatever CoffeeControl passes on selection, unchanged, to
                // createOrder.
                CoffeeControl(model.shoppingItems) {
                    model.createOrder(it)
                }
            }
        }
    }
}
