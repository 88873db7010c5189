/*
 * Draws a fixed-size, clickable promo card from a ProductsModel, with header and subtitle fonts
 * passed in by the caller. The outer Box stacks two children: a white, rounded, shadowed layer
 * holding an optional image, and a text column. The column is placed second, so its text draws
 * over the image. A tap anywhere on the card goes through clickModified to onSelect.
 */
package io.drarino.common.compose.screens.tabbar.products

import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.draw.shadow
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.TextUnit
import androidx.compose.ui.unit.dp

import io.drarino.common.compose.common.clickModified

@Composable
fun ProductsPromoTele2Content(
    model: ProductsModel,
    headerFont: TextUnit,
    messageFont: TextUnit,
    onSelect: () -> Unit
) {
    val background = Color.White
    val shape = RoundedCornerShape(20.dp)
    // The 205 by 230 dp size bounds both children, so the whole card area, image included, is the
    // tap target.
    Box(
            modifier = Modifier.size(205.dp, 230.dp).clickModified { onSelect() }
            ) {
        // Shadow comes before clip, so the 5 dp shadow still draws outside the rounded edge. Clip
        // comes last, so the bottom image's corners are cut to the same 20 dp radius.
        Box(
                modifier = Modifier
                    .fillMaxSize()
                    .shadow(elevation = 5.dp, shape = shape)
                    .background(
                        color = background,
                        shape = shape
                        )
                    .clip(shape)
                ) {

            // A resource id of zero or below means no image, and the card stays plain white.
            if (model.promoTele2IconResId > 0) {
                // Promo image pinned to the bottom of the card
                Image(painter = painterResource(id = model.promoTele2IconResId),
                      contentDescription = null,
                      modifier = Modifier.align(Alignment.BottomCenter).fillMaxWidth()
                      )
            }
        }
        // The column is a sibling of the clipped Box, not its child, so the inner clip does not
        // apply to it and its 15 dp padding sets the text inset.
        Column(
                modifier = Modifier
                    .align(Alignment.TopStart)
                    .padding(horizontal = 15.dp)
                    .padding(top = 15.dp)
                    .fillMaxWidth(),
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.Start
                ) {
            // maxLines = 1 keeps a long header on a single line.
            Text(
                    text = model.promoTele2HeaderText,
                    modifier = Modifier.fillMaxWidth(),
                    color = Color.Black,
                    fontSize = headerFont,
                    fontWeight = FontWeight.Bold,
                    textAlign = TextAlign.Start,
                    maxLines = 1,
                    )

            Spacer(modifier = Modifier.height(5.dp))
            // The subtitle has no line limit, so it wraps within the card's width.
            Text(
                    text = model.promoTele2SubtitleText,
                    modifier = Modifier,
                    color = Color.Black,
                    fontSize = messageFont,
                    fontWeight = FontWeight.Normal,
                    textAlign = TextAlign.Start,
                    )
        }
    }
}
