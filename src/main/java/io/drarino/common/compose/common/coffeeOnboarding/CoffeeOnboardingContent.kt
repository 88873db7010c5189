/*
 * Draws an onboarding panel with a black background and only its top corners rounded, filling the
 * width at the given height. All images and text come from a CoffeeOnboardingModel. Children of
 * the outer Box are drawn in the order declared: the optional background image at the back, then a
 * top-aligned column with a small bar, a heading, a title and a subtitle, then an optional close
 * icon at the top-right, and a button at the bottom. Both the close icon and the button call
 * Model.shared.router.onBack(), so either one leaves the panel the same way.
 */
package io.drarino.common.compose.common.coffeeOnboarding

import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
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
import io.drarino.common.model.Model

@Composable
fun CoffeeOnboardingContent(
    model: CoffeeOnboardingModel,
    height: Dp,
) {
    // The same shape is used for the background and for clip, so a cropped background image drawn
    // inside stays within the rounded top corners instead of covering them.
    Box(
        modifier = Modifier
            .fillMaxWidth()
            .height(height)
            .background(color = Color.Black, shape = RoundedCornerShape(topStart = 20.dp, topEnd = 20.dp))
            .clip(shape = RoundedCornerShape(topStart = 20.dp, topEnd = 20.dp))
    ) {

        // A resource id of zero or below means there is no image, so painterResource is only
        // called with a positive id.
        if (model.backgroundIconResId > 0) {
            Image(
                painter = painterResource(model.backgroundIconResId),
                contentDescription = null,
                modifier = Modifier.fillMaxSize(),
                alignment = Alignment.Center,
                contentScale = ContentScale.Crop,
            )
        }

        // Offsets from the top work out as 10 + 5 + 21 = 36 dp to the heading slot, and 36 + 39 =
        // 75 dp to the title.
        Column(
            modifier = Modifier.align(Alignment.TopCenter).fillMaxWidth(),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.CenterHorizontally,
        ) {

            Spacer(Modifier.height(10.dp))

            // The corner radius of 2.5 dp is half the 5 dp height, so both ends of the 47 dp bar
            // are fully round.
            Box(
                modifier = Modifier
                    .width(47.dp)
                    .height(5.dp)
                    .background(
                        color = Color.White.copy(0.75f),
                        shape = RoundedCornerShape(2.5.dp),
                    )
            )

            Spacer(Modifier.height(21.dp))

            // The fixed 39 dp slot keeps the title at the same offset however much height the
            // heading text takes within it.
            Box(modifier = Modifier.height(39.dp)) {
                Text(
                    text = model.whatsNewText,
                    modifier = Modifier,
                    color = Color.White,
                    fontSize = 16.sp,
                    fontWeight = FontWeight.SemiBold,
                    textAlign = TextAlign.Center,
                )
            }

            Text(
                text = model.titleText,
                modifier = Modifier.padding(horizontal = 35.dp),
                color = Color.White,
                fontSize = 34.sp,
                fontWeight = FontWeight.Black,
                textAlign = TextAlign.Center,
            )

            Spacer(Modifier.height(5.dp))

            Text(
                text = model.subtitleText,
                modifier = Modifier.padding(horizontal = 20.dp),
                color = Color.White,
                fontSize = 16.sp,
                fontWeight = FontWeight.SemiBold,
                textAlign = TextAlign.Center,
            )
        }


        // This is declared after the column, so it is drawn above the text. The same positive-id
        // rule applies as for the background image.
        if (model.closeIconResId > 0) {
            Image(
                painter = painterResource(model.closeIconResId),
                contentDescription = null,
                modifier = Modifier
                    .align(Alignment.TopEnd)
                    .padding(top = 12.dp, end = 13.dp)
                    .clickModified { Model.shared.router.onBack() },
            )
        }

        // Horizontal padding comes before fillMaxWidth, so the button is the panel width minus 30
        // dp. It is always enabled and never shows loading.
        CustomButton(
            Modifier
                .align(Alignment.BottomCenter)
                .padding(horizontal = 15.dp)
                .padding(bottom = 10.dp)
                .fillMaxWidth(),
            text = model.buttonText,
            isEnabled = true,
            isLoading = false,
        ) { Model.shared.router.onBack() }


    }
}
