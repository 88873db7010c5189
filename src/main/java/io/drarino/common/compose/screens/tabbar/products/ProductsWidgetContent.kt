/*
 * Draws a tappable header bar from a ProductsWidgetModel. A fixed-height box holds a column pinned
 * to its bottom edge, and that column holds a row with the title, the fuel name in italics and an
 * optional icon. Tapping the column calls the model's onSelect. When the model keeps fuelName in
 * Compose state, as ProductsWidgetModelImpl does, calling update() recomposes this row.
 */
package io.drarino.common.compose.screens.tabbar.products

import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.navigationBarsPadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.foundation.layout.width
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.font.FontStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import io.drarino.common.compose.common.clickModified

@Composable
fun ProductsWidgetContent(model: ProductsWidgetModel) {
    // The insets are padded before the height is set, so the 64dp is the content area between the
    // system bars, not the box's total height.
    Box(
        modifier = Modifier
            .statusBarsPadding()
            .navigationBarsPadding()
            .fillMaxWidth()
            .height(64.dp),
        contentAlignment = Alignment.TopStart
    ) {
        // Bottom-start alignment overrides the box's TopStart default, so the text sits 16dp above
        // the bottom of the 64dp area. A tap invokes onSelect only when it is non-null, so a null
        // callback makes the tap do nothing.
        Column(
            modifier = Modifier
                .align(Alignment.BottomStart)
                .fillMaxWidth()
                .padding(horizontal = 15.dp)
                .padding(bottom = 16.dp)
                .clickModified(onClick = { model.onSelect?.invoke() }),
            verticalArrangement = Arrangement.Bottom,
            horizontalAlignment = Alignment.Start
        ) {
            Row(
                modifier = Modifier
                    .fillMaxWidth(),
                verticalAlignment = Alignment.CenterVertically,
                horizontalArrangement = Arrangement.Start
            ) {
                // Both texts align by baseline rather than using the row's CenterVertically, so
                // the title and fuel name share one text baseline even if their metrics differ.
                Text(
                    modifier = Modifier.alignByBaseline(),
                    text = model.title,
                    color = Color.White,
                    fontSize = 28.sp,
                    textAlign = TextAlign.Start,
                    fontWeight = FontWeight.Black,
                    maxLines = 1
                )

                Spacer(modifier = Modifier.width(10.dp))

                Text(
                    modifier = Modifier.alignByBaseline(),
                    text = model.fuelName,
                    color = Color.White,
                    fontSize = 28.sp,
                    textAlign = TextAlign.Start,
                    fontWeight = FontWeight.Black,
                    fontStyle = FontStyle.Italic,
                    maxLines = 1
                )

                Spacer(modifier = Modifier.width(8.dp))

                // A non-positive id skips the Image, so painterResource is only called with a
                // positive resource id.
                if (model.iconResId > 0) {
                    // The null contentDescription marks the icon as decorative for accessibility
                    // services.
                    Image(
                        painter = painterResource(id = model.iconResId),
                        contentDescription = null,
                        modifier = Modifier
                    )
                }
            }
        }
    }
}
