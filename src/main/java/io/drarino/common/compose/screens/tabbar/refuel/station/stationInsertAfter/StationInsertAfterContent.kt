/*
 * Lays out a fixed-height white page for the insert-after step: a grab handle, an icon area, a
 * header, a message, a close button and a red discard text. The height passed in fixes the column,
 * and the weighted icon box takes whatever height the fixed spacers, texts and buttons leave.
 * onClose and onDiscard are nullable callbacks on the model, called with ?. so a tap on a missing
 * one does nothing. Nothing is stored here; each composition reads everything from the model.
 */
package io.drarino.common.compose.screens.tabbar.refuel.station.stationInsertAfter

import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import io.drarino.common.compose.common.CustomButton
import io.drarino.common.compose.common.clickModified
import io.drarino.common.compose.constants.ConstantsColors

/**
 * Renders the model in a page of the given height. The icon takes the space the texts
 * and buttons leave. The button runs onClose and the text below it runs onDiscard.
 */
@Composable
fun StationInsertAfterContent(
    model: StationInsertAfterModel,
    height: Dp
) {
    // With the height fixed, the weighted icon box below absorbs changes in text length: longer
    // texts leave a smaller icon area, and ContentScale.Fit scales the image down to fit it.
    Column(
        modifier = Modifier
            .fillMaxWidth()
            .height(height)
            .background(Color.White, RoundedCornerShape(topStart = 20.dp, topEnd = 20.dp)),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        Spacer(modifier = Modifier.height(10.dp))

        // The grab handle is 47 by 5 dp; the 2.5 dp radius is half the height, which rounds the
        // ends fully.
        Box(
            modifier = Modifier
                .width(47.dp)
                .height(5.dp)
                .background(Color.Black.copy(alpha = 0.1f), RoundedCornerShape(2.5.dp))
        )

        Spacer(modifier = Modifier.height(20.dp))

        // A non-positive id means no icon; the empty box still takes the space.
        Box(
            modifier = Modifier
                .fillMaxWidth()
                .weight(1f),
            contentAlignment = Alignment.Center
        ) {
            if (model.iconResId > 0) {
                Image(
                    painter = painterResource(model.iconResId),
                    contentDescription = null,
                    contentScale = ContentScale.Fit
                )
            }
        }

        Spacer(modifier = Modifier.height(20.dp))

        // The header has no color, size or weight set here, so its look comes from the Text
        // defaults or from styling inside headerText.
        Text(
            modifier = Modifier
                .padding(horizontal = 15.dp)
                .fillMaxWidth(),
            text = model.headerText,
            textAlign = TextAlign.Center
        )

        Spacer(modifier = Modifier.height(10.dp))

        Text(
            modifier = Modifier
                .padding(horizontal = 15.dp)
                .fillMaxWidth(),
            text = model.messageText,
            color = Color.Black,
            fontSize = 16.sp,
            fontWeight = FontWeight.Normal,
            textAlign = TextAlign.Center
        )

        Spacer(modifier = Modifier.height(25.dp))

        // Padding is set but not fillMaxWidth, so the button's width is left to CustomButton.
        CustomButton(
            modifier = Modifier.padding(horizontal = 15.dp),
            text = model.closeText,
            isEnabled = true,
            isLoading = false,
            onClick = { model.onClose?.invoke() }
        )

        // The whole 50 dp full-width box takes the tap, so a press anywhere in that strip
        // discards, not only a press on the text.
        Box(
            modifier = Modifier
                .height(50.dp)
                .fillMaxWidth()
                .clickModified { model.onDiscard?.invoke() }
        ) {
            Text(
                modifier = Modifier.align(Alignment.Center),
                text = model.discardText,
                color = ConstantsColors.ERROR,
                fontSize = 16.sp,
                fontWeight = FontWeight.Medium,
                textAlign = TextAlign.Center
            )
        }

        Spacer(modifier = Modifier.height(15.dp))
    }
}
