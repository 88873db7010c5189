/*
 * Renders a fixed-size 205x230dp tappable product card: a rounded, shadowed background image with
 * the title, the price and its unit on top, and, when the price is below maxPrice, maxPrice shown
 * struck through. The struck-through text shrinks its font over repeated layouts until it fits,
 * and is hidden until then. Taps reach onSelect only through model.product.
 */
package io.drarino.common.compose.screens.tabbar.products

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.draw.drawWithContent
import androidx.compose.ui.draw.shadow
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import coil.compose.AsyncImage

import io.drarino.common.compose.common.clickModified
import io.drarino.common.compose.constants.ConstantsColors
import io.drarino.common.network.entities.UserProduct

@Composable
fun ProductsPackContent(
    model: ProductsItemModel,
    maxPrice: Double,
    onSelect: (UserProduct) -> Unit,
) {
    Box(modifier = Modifier
        .size(205.dp, 230.dp)
        .clickModified {
            // A card whose product is null ignores taps, and onSelect is never called.
            model.product?.let { onSelect.invoke(it) }
        }) {
        // The shadow is applied before background and clip so it falls outside the rounded shape.
        // FillWidth can make the image taller than the box, and the clip trims that overflow to
        // the 20dp corners.
        AsyncImage(
            model = model.imageUrl,
            contentDescription = null,
            modifier = Modifier
                .fillMaxSize()
                .shadow(
                    elevation = 5.dp,
                    shape = RoundedCornerShape(20.dp)
                )
                .background(Color.White, RoundedCornerShape(20.dp))
                .clip(RoundedCornerShape(20.dp)),
            contentScale = ContentScale.FillWidth
        )
        // Overlays the text on the image's top-start corner, inset 15dp on the left, right and
        // top.
        Column(
            modifier = Modifier
                .align(Alignment.TopStart)
                .padding(horizontal = 15.dp)
                .padding(top = 15.dp)
                .fillMaxWidth(),
        ) {
            Text(
                text = model.title,
                color = ConstantsColors.CLOUDY_BLUE_THREE,
                fontSize = 13.sp,
                fontWeight = FontWeight.Normal,
                textAlign = TextAlign.Start,
                maxLines = 1,
            )
            Row {
                // Uses Double.toString, so a price of 12.0 is shown as "12.0".
                Text(
                    text = model.price.toString(),
                    modifier = Modifier.alignByBaseline(),
                    color = Color.Black,
                    fontSize = 24.sp,
                    fontWeight = FontWeight.Bold,
                    textAlign = TextAlign.Start,
                    maxLines = 1
                )
                Spacer(modifier = Modifier.width(4.dp))
                Text(
                    text = model.priceType,
                    modifier = Modifier.alignByBaseline(),
                    color = Color.Black,
                    fontSize = 18.sp,
                    fontWeight = FontWeight.Normal,
                    textAlign = TextAlign.Start,
                    maxLines = 1
                )
                // The comparison is strict, so a price equal to maxPrice shows no old price.
                if (model.price < maxPrice) {
                    Spacer(modifier = Modifier.width(8.dp))
                    // Both values are remembered across recompositions. The font starts at 16sp
                    // and only ever shrinks, and readyToDraw is never reset once it becomes true.
                    var fontSize by remember { mutableStateOf(16.sp) }
                    var readyToDraw by remember { mutableStateOf(false) }
                    Text(
                        text = "$maxPrice ${model.priceType}",
                        modifier = Modifier
                            .drawWithContent {
                                // Skips drawing while the text still overflows, so the oversized
                                // intermediate sizes never flash on screen.
                                if (!readyToDraw) return@drawWithContent
                                drawContent()
                                // Places the strike slightly below the vertical middle. For
                                // example, a 40px-tall text at density 2 puts the line at 20 + 4 =
                                // 24px.
                                val centerHeight =
                                    size.height / 2 + 2.dp.toPx()
                                drawLine(
                                    color = ConstantsColors.TOMATO,
                                    start = Offset(0F, centerHeight),
                                    end = Offset(size.width, centerHeight),
                                    strokeWidth = 2.dp.toPx()
                                )
                            }
                            .alignByBaseline(),
                        color = Color.Black,
                        fontSize = fontSize,
                        fontWeight = FontWeight.Normal,
                        textAlign = TextAlign.Start,
                        maxLines = 1,
                        onTextLayout = {
                            if (it.didOverflowHeight) {
                                // Each overflowing layout cuts the size by 10% and triggers
                                // another layout (16sp, then 14.4sp, then 12.96sp), until a layout
                                // fits and drawing is enabled.
                                fontSize *= .9
                            } else
                                readyToDraw = true
                        }
                    )
                }
            }
        }
    }
}
