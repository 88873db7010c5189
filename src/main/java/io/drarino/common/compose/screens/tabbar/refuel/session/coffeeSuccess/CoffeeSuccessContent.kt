/*
 * Draws a white sheet with rounded top corners and a small handle bar. Below it are an optional
 * image next to paid, product and date texts, then a title and subtitle, confirm and cancel
 * buttons, and an optional help link. Every text, the image URL and the progress flags come from
 * CoffeeSuccessModel. The two button callbacks go straight to CustomButton, while the help link is
 * routed here through Model.shared. Both buttons are disabled together while either action is in
 * progress, and each button shows loading only for its own flag.
 */
package io.drarino.common.compose.screens.tabbar.refuel.session.coffeeSuccess

import androidx.compose.foundation.background
import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.ButtonDefaults
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.SolidColor
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import coil.compose.AsyncImage

import io.drarino.common.compose.common.CustomButton
import io.drarino.common.compose.common.clickModified
import io.drarino.common.compose.constants.ConstantsColors
import io.drarino.common.compose.screens.webview.WebViewScreen
import io.drarino.common.model.Model

/**
 * Holds no state of its own and rereads the model on each recomposition. The caller must update
 * isConfirming or isCancelling in the model for the buttons to show progress after a tap.
 */
@Composable
fun CoffeeSuccessContent(
    model: CoffeeSuccessModel,
    onConfirm: () -> Unit,
    onCancel: () -> Unit
) {
    Column(
        modifier = Modifier
            .fillMaxWidth()
            .background(Color.White, RoundedCornerShape(topStart = 20.dp, topEnd = 20.dp)),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        Spacer(modifier = Modifier.height(10.dp))

        // Handle bar, 54 by 6 dp in translucent black, centred by the outer column's horizontal
        // alignment.
        Box(
            modifier = Modifier
                .width(54.dp)
                .height(6.dp)
                .background(Color.Black.copy(alpha = 0.1f), RoundedCornerShape(3.dp))
        )

        Spacer(modifier = Modifier.height(10.dp))

        Box(
            modifier = Modifier
                .fillMaxWidth()
                .padding(horizontal = 20.dp, vertical = 0.dp),
            contentAlignment = Alignment.TopStart
        ) {
            // The image is drawn only when imageUrl is non-null. The text column below keeps its
            // 84 dp start padding either way, so the texts stay indented even when there is no
            // image.
            model.imageUrl?.let {
                AsyncImage(
                    modifier = Modifier
                        .align(Alignment.TopStart)
                        .width(68.dp)
                        .height(89.dp),
                    contentScale = ContentScale.FillWidth,
                    model = it,
                    contentDescription = null,
                )
            }

            // The 84 dp start padding is the 68 dp image width plus a 16 dp gap. This places the
            // texts beside the image inside the same Box instead of on top of it.
            Column(
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(start = 84.dp),
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.Start
            ) {
                Text(
                    text = model.paidText,
                    color = Color.Black,
                    fontSize = 24.sp,
                    fontWeight = FontWeight.Black,
                    textAlign = TextAlign.Start,
                )

                Text(
                    text = model.productText,
                    color = Color.Black,
                    fontSize = 24.sp,
                    fontWeight = FontWeight.Black,
                    textAlign = TextAlign.Start,
                )

                Spacer(modifier = Modifier.height(6.dp))

                Text(
                    text = model.dateText,
                    color = Color.Black,
                    fontSize = 14.sp,
                    fontWeight = FontWeight.Normal,
                    textAlign = TextAlign.Start,
                )
            }
        }

        Spacer(modifier = Modifier.height(24.dp))

        Text(
            modifier = Modifier
                .fillMaxWidth()
                .padding(horizontal = 20.dp, vertical = 0.dp),
            text = model.titleText,
            color = Color.Black,
            fontSize = 16.sp,
            fontWeight = FontWeight.Bold,
            textAlign = TextAlign.Start,
        )

        Spacer(modifier = Modifier.height(10.dp))

        Text(
            modifier = Modifier
                .fillMaxWidth()
                .padding(horizontal = 20.dp, vertical = 0.dp),
            text = model.subtitleText,
            color = Color.Black,
            fontSize = 14.sp,
            fontWeight = FontWeight.Normal,
            textAlign = TextAlign.Start,
        )

        // Example: if isConfirming is true and isCancelling is false, isEnabled is false. Both
        // buttons are then disabled, but only the confirm button shows loading, so the second
        // action can't start while the first is running.
        val isEnabled = !model.isConfirming && !model.isCancelling

        Spacer(modifier = Modifier.height(24.dp))

        CustomButton(
            modifier = Modifier
                .fillMaxWidth()
                .padding(horizontal = 15.dp, vertical = 0.dp),
            isEnabled = isEnabled,
            isLoading = model.isConfirming,
            onClick = onConfirm,
            text = model.confirmText
        )

        Spacer(modifier = Modifier.height(10.dp))

        val cancelText = model.cancelText
        // Outlined style: white background with blue content and border. The border brush is
        // chosen from isEnabled here because the button colors only cover background and content.
        CustomButton(
            modifier = Modifier
                .fillMaxWidth()
                .padding(horizontal = 15.dp, vertical = 0.dp),
            isEnabled = isEnabled,
            isLoading = model.isCancelling,
            onClick = onCancel,
            text = cancelText,
            colors = ButtonDefaults.buttonColors(
                backgroundColor = Color.White,
                contentColor = ConstantsColors.LIFTED_BLUE,
                disabledBackgroundColor = Color.White,
                disabledContentColor = ConstantsColors.CLOUDY_BLUE_THREE
            ),
            border = BorderStroke(
                width = 1.dp,
                brush = if (isEnabled)
                    SolidColor(ConstantsColors.LIFTED_BLUE)
                else
                    SolidColor(ConstantsColors.CLOUDY_BLUE_THREE)
            )
        )

        // The help link and its spacer are left out entirely when helpUrl is empty or only
        // whitespace.
        if (model.helpUrl.isNotBlank()) {
            Spacer(modifier = Modifier.height(20.dp))

            Text(
                modifier = Modifier
                    .fillMaxWidth()
                    .clickModified {
                        // Allowed prefixes open outside the app, anything else in the in-app web view
                        val testUrl = model.helpUrl.lowercase()
                        val showExternal = Model.shared.preferences.userSettings.value?.defaults?.appLinkAllowedPrefixes?.firstOrNull { prefix ->
                            testUrl.startsWith(prefix.lowercase())
                        } != null
                        if (showExternal) {
                            // Passes the URL in its original case; the lowercased copy is only
                            // used for matching.
                            Model.shared.router.openExternalLink(
                                model.helpUrl
                            )
                        } else {
                            val screen = WebViewScreen(
                                url = model.helpUrl
                            )
                            // Pushes a new WebViewScreen onto the router's screen stack, using the
                            // original-case URL.
                            Model.shared.router.screenPush(screen)
                        }
                    },
                text = model.helpText,
                color = ConstantsColors.LIFTED_BLUE,
                fontSize = 16.sp,
                fontWeight = FontWeight.Medium,
                textAlign = TextAlign.Center,
            )

        }

        // Bottom margin below the last item, whether that is the cancel button or the help link.
        Spacer(modifier = Modifier.height(36.dp))

    }

}
