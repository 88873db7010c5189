/*
 * Draws a fixed 205 by 230 dp promo card: a white rounded card with a shadow, an optional image
 * pinned to its bottom, and a header and subtitle over its top-left corner. The text and image
 * come from the model, the font sizes from the caller, and the lambda given to clickModified calls
 * onSelect.
 */
package io.drarino.common.compose.screens.tabbar.products

import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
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
fun ProductsPromoMagnitContent(
    model: ProductsModel,
    headerFont: TextUnit,
    messageFont: TextUnit,
    onSelect: () -> Unit
) {
    // The outer Box stacks two children, the card surface and then the text column, so the text is
    // drawn over the image.
    Box(
        modifier = Modifier
            .size(205.dp, 230.dp)
            .clickModified { onSelect() }
    ) {
        // One 20 dp corner radius is used for the shadow, background and clip, so the shadow
        // outline matches the card and the image is cut to the rounded corners.
        Box(
            modifier = Modifier
                .fillMaxSize()
                .shadow(5.dp, shape = RoundedCornerShape(size = 20.dp))
                .background(
                    color = Color.White,
                    shape = RoundedCornerShape(size = 20.dp)
                )
                .clip(shape = RoundedCornerShape(size = 20.dp))
        ) {
            // A resource id of zero or below skips the image, leaving a plain white card.
            if (model.promoMagnitIconResId > 0) {
                Image(
                    painter = painterResource(id = model.promoMagnitIconResId),
                    contentDescription = null,
                    modifier = Modifier
                        .align(Alignment.BottomCenter)
                        .fillMaxWidth()
                )
            }
        }

        // Both 15 dp paddings come before fillMaxWidth, so the text spans the card width minus 30
        // dp, which is 175 dp.
        Column(
            modifier = Modifier
                .align(Alignment.TopStart)
                .padding(horizontal = 15.dp)
                .padding(top = 15.dp)
                .fillMaxWidth()
        ) {
            // The header is held to one line, while the subtitle below it has no line limit.
            Text(
                text = model.promoMagnitHeaderText,
                modifier = Modifier
                    .fillMaxWidth(),
                color = Color.Black,
                fontSize = headerFont,
                fontWeight = FontWeight.Bold,
                textAlign = TextAlign.Start,
                maxLines = 1,
            )

            Spacer(modifier = Modifier.height(height = 5.dp))

            Text(
                text = model.promoMagnitSubtitleText,
                color = Color.Black,
                fontSize = messageFont,
                fontWeight = FontWeight.Normal,
                textAlign = TextAlign.Start,
            )
        }
    }
}
