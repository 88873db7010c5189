/*
 * Draws one tappable row of the product list, and tapping anywhere on the row calls onSelect. The
 * fuel name sits at the left, the available-amount text at the right, and a check icon shows when
 * the row is selected. A custom Layout measures the amount text and stores its width in
 * amountWidth. The fuel name reads that width for its end padding, so the name wraps before it
 * runs under the amount.
 */
package io.drarino.common.compose.screens.tabbar.products.productSelect

import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.Layout
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import io.drarino.common.compose.common.clickModified
import io.drarino.turbo.R

@Composable
internal fun ProductSelectItemContent(model: ProductSelectItemModel, isSelected: Boolean, onSelect: () -> Unit) {
  // This starts at 0.dp, so the first pass pads the name by 40.dp only. The first measurement then
  // updates it.
  var amountWidth by remember { mutableStateOf(0.dp) }

  Box(Modifier.fillMaxWidth().clickModified(onClick = onSelect)) {
    Text(
      text = model.fuelName,
      color = Color.Black,
      fontSize = 16.sp,
      fontWeight = FontWeight.SemiBold,
      textAlign = TextAlign.Start,
      modifier = Modifier.align(Alignment.TopStart).padding(top = 15.dp, end = 40.dp + amountWidth, bottom = 15.dp)
    )

    Box(Modifier.align(Alignment.TopEnd).padding(end = 30.dp, top = 15.dp)) {
      Layout(
        content = {
          Text(
            text = model.availableText,
            color = Color.Black,
            fontSize = 16.sp,
            fontWeight = FontWeight.Normal,
            textAlign = TextAlign.End,
            maxLines = 1
          )
        }
      ) { measurables, constraints ->
        val placeables = measurables.map { it.measure(constraints) }
        // The Layout has only one Text child, so index 0 is its placeable, measured with the
        // parent's constraints unchanged.
        val width = placeables[0].width
        // Feed the measured amount width back so the fuel name leaves room for it
        if (amountWidth != width.toDp()) {
          amountWidth = width.toDp()
        }
        layout(width, placeables[0].height) {
          // The amount keeps its measured size even when hidden, so the name's padding stays the
          // same whether or not the amount is shown.
          if (model.availableAmount > 0) {
            placeables[0].place(0, 0)
          }
        }
      }
    }

    if (isSelected) {
      // The icon shares the top-end corner, where the amount box's 30.dp end padding keeps the
      // amount text away.
      Image(
        painter = painterResource(R.drawable.ic_check),
        contentDescription = null,
        modifier = Modifier.align(Alignment.TopEnd).padding(top = 13.dp)
      )
    }
  }
}
