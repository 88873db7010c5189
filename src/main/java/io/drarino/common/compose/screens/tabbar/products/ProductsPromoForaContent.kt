/*
 * Renders a fixed 205 by 230 dp promo card from a ProductsModel: a white, shadowed, rounded
 * background with an optional image pinned to its bottom, a header and subtitle at the top, and a
 * small grey line at the bottom-left. Each of the three texts has its own remembered font size and
 * ready flag. Its layout callback multiplies the size by 0.9 until nothing overflows, then sets
 * the flag so that drawWithContent starts painting it. The header and subtitle report their sizes
 * through onFontUpdate once they settle, and a tap on the card calls onSelect.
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
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.draw.drawWithContent
import androidx.compose.ui.draw.shadow
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.TextUnit
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import io.drarino.common.compose.common.clickModified

@Composable
fun ProductsPromoForaContent(
    model: ProductsModel,
    onFontUpdate: (TextUnit, TextUnit) -> Unit,
    onSelect: () -> Unit,
) {
    // Each text is drawn only once its font size has been shrunk until it fits.
    val headerTextFontSize = remember { mutableStateOf(20.sp) }
    // Stays false while the header is being resized, so its too-large layouts are measured but
    // never painted.
    val headerTextReadyToDraw = remember { mutableStateOf(false) }

    val subtitleTextFontSize = remember { mutableStateOf(16.sp) }
    val subtitleTextReadyToDraw = remember { mutableStateOf(false) }

    val bottomTextFontSize = remember { mutableStateOf(8.sp) }
    val bottomTextReadyToDraw = remember { mutableStateOf(false) }

    Box(
        modifier = Modifier
            .size(width = 205.dp, height = 230.dp)
            .clickModified(onClick = onSelect),
        contentAlignment = Alignment.TopStart
    ) {
        // The shadow, the background and the clip all use the same 20 dp corner shape, so the
        // image is cropped to the card's rounded outline.
        Box(
            modifier = Modifier
                .fillMaxSize()
                .shadow(
                    elevation = 5.dp,
                    shape = RoundedCornerShape(size = 20.dp)
                )
                .background(
                    color = Color.White,
                    shape = RoundedCornerShape(size = 20.dp)
                )
                .clip(shape = RoundedCornerShape(size = 20.dp))
        ) {
            // A zero or negative id skips the image and leaves the card plain white.
            if (model.promoForaIconResId > 0) {
                Image(
                    painter = painterResource(id = model.promoForaIconResId),
                    contentDescription = null,
                    modifier = Modifier
                        .align(alignment = Alignment.BottomCenter)
                        .fillMaxWidth(),
                )
            }
        }

        // The Column is declared after the background Box, so the texts are painted on top of the
        // image.
        Column(
            modifier = Modifier
                .align(alignment = Alignment.TopStart)
                .padding(top = 15.dp)
                .fillMaxWidth(),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start,
        ) {
            Text(
                modifier = Modifier
                    .padding(start = 15.dp, end = 10.dp)
                    .fillMaxWidth()
                    .drawWithContent {
                        if (headerTextReadyToDraw.value) {
                            drawContent()
                        }
                    },
                text = model.promoForaHeaderText,
                textAlign = TextAlign.Start,
                fontSize = headerTextFontSize.value,
                fontWeight = FontWeight.Bold,
                color = Color.Black,
                maxLines = 1,
                softWrap = false,
                onTextLayout = { textLayoutResult ->
                    if (textLayoutResult.didOverflowWidth) {
                        // Writing the state recomposes the Text and lays it out again. For
                        // example, 20.sp becomes 18, then 16.2, then about 14.58, until the single
                        // unwrapped line fits the width left after 15 and 10 dp of padding.
                        headerTextFontSize.value *= 0.9
                    } else {
                        headerTextReadyToDraw.value = true
                        // Sends both current sizes, so the subtitle value can still be its
                        // starting 16.sp if the subtitle has not settled yet.
                        onFontUpdate(headerTextFontSize.value, subtitleTextFontSize.value)
                    }
                },
            )

            Spacer(modifier = Modifier.height(5.dp))
            Text(
                modifier = Modifier
                    .padding(start = 15.dp, end = 18.dp)
                    .fillMaxWidth()
                    .drawWithContent {
                        if (subtitleTextReadyToDraw.value) {
                            drawContent()
                        }
                    },
                text = model.promoForaSubtitleText,
                textAlign = TextAlign.Start,
                fontSize = subtitleTextFontSize.value,
                fontWeight = FontWeight.Normal,
                color = Color.Black,
                maxLines = 2,

                onTextLayout = { textLayoutResult ->
                    if (textLayoutResult.didOverflowHeight) {
                        // The subtitle may wrap onto two lines, so overflow shows up in height,
                        // not width. Needing a third line shrinks the font by ten percent and
                        // triggers another layout.
                        subtitleTextFontSize.value *= 0.9
                    } else {
                        subtitleTextReadyToDraw.value = true
                        // The header's callback calls the same function, so the caller can receive
                        // the pair more than once as each text settles.
                        onFontUpdate(headerTextFontSize.value, subtitleTextFontSize.value)
                    }
                },
            )
        }

        // This text is aligned to the outer Box rather than placed in the Column, so it sits over
        // the lower edge of the card and its image.
        Text(
            modifier = Modifier
                .align(alignment = Alignment.BottomStart)
                .padding(
                    start = 16.dp,
                    end = 16.dp,
                    bottom = 6.dp
                )
                .drawWithContent {
                    if (bottomTextReadyToDraw.value) {
                        drawContent()
                    }
                },
            text = model.promoForaAdvertisementText,
            textAlign = TextAlign.Start,
            fontSize = bottomTextFontSize.value,
            fontWeight = FontWeight.Light,
            color = Color(0xFFC6C6C6),
            maxLines = 2,
            softWrap = false,
            onTextLayout = { textLayoutResult ->
                if (textLayoutResult.didOverflowWidth) {
                    // With softWrap off, lines break only at explicit newlines, so only width is
                    // checked. From 8.sp, a line that is too wide becomes 7.2 and then 6.48 on the
                    // next passes.
                    bottomTextFontSize.value *= 0.9
                } else {
                    // Unlike the other two texts, this one never calls onFontUpdate, so the caller
                    // is not told its final size.
                    bottomTextReadyToDraw.value = true
                }
            },
        )
    }
}
