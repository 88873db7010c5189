/*
 * Renders the coffee-failure sheet as a white column with rounded top corners, filled entirely
 * from a CoffeeFailedModel and holding no state of its own. From top to bottom it draws a small
 * bar, an optional icon, a title, a subtitle, a full-width confirm button wired to onConfirm, and
 * an optional help link. Tapping the help link goes through Model.shared.router. That call either
 * opens the URL outside the app or pushes a WebViewScreen, depending on prefixes read from the
 * user settings.
 */
package io.drarino.common.compose.screens.tabbar.refuel.session.coffeeFailed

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
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import io.drarino.common.compose.common.CustomButton
import io.drarino.common.compose.common.clickModified
import io.drarino.common.compose.constants.ConstantsColors
import io.drarino.common.compose.screens.webview.WebViewScreen
import io.drarino.common.model.Model

/**
 * Reads model fields on each composition; only the button calls onConfirm, and the help link never
 * does.
 */
@Composable
fun CoffeeFailedContent(
    model: CoffeeFailedModel,
    onConfirm: () -> Unit
) {
    Column(
        modifier = Modifier
            .fillMaxWidth()
            .background(
                color = Color.White,
                shape = RoundedCornerShape(topStart = 20.dp, topEnd = 20.dp)
            ),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        Spacer(modifier = Modifier.height(24.dp))

        // A fixed 54 by 6 dp bar in 10% opaque black with 3 dp corners, so it is fully rounded at
        // the ends.
        Box(
            modifier = Modifier
                .width(54.dp)
                .height(6.dp)
                .background(Color.Black.copy(0.1f), RoundedCornerShape(3.dp))
        )

        // An id of zero or less drops both the icon and its 18 dp spacer, so the title then sits
        // 30 dp below the bar instead of 48 dp plus the icon height.
        if (model.topIconResId > 0) {
            Spacer(modifier = Modifier.height(18.dp))

            Image(
                painter = painterResource(model.topIconResId),
                contentDescription = null,
                modifier = Modifier
            )
        }

        Spacer(modifier = Modifier.height(30.dp))

        Text(
            modifier = Modifier.padding(horizontal = 42.dp),
            text = model.titleText,
            color = ConstantsColors.LIFTED_BLUE,
            fontSize = 28.sp,
            fontWeight = FontWeight.Normal,
            textAlign = TextAlign.Center
        )

        Spacer(modifier = Modifier.height(58.dp))

        Text(
            modifier = Modifier.padding(horizontal = 24.dp),
            text = model.subtitleText,
            color = ConstantsColors.COFFEE_LIGHT,
            fontSize = 20.sp,
            fontWeight = FontWeight.Normal,
            textAlign = TextAlign.Center
        )

        Spacer(modifier = Modifier.height(30.dp))

        // With empty text the button shows only buttonIconResId; it is always enabled and never
        // loading, so every tap reaches onConfirm directly.
        CustomButton(
            modifier = Modifier
                .padding(horizontal = 15.dp)
                .fillMaxWidth(),
            iconResId = model.buttonIconResId,
            text = "",
            isEnabled = true,
            isLoading = false,
            onClick = onConfirm
        )

        // An empty or whitespace-only helpUrl hides the link and its 20 dp spacer, and helpText is
        // then never shown.
        if (model.helpUrl.isNotBlank()) {
            Spacer(modifier = Modifier.height(20.dp))

            Text(
                modifier = Modifier.clickModified {
                    // Allowed prefixes open outside the app, everything else in the in-app web view
                    val isExternalLink = (Model.shared.preferences.userSettings.value.defaults
                        ?.appLinkAllowedPrefixes ?: emptyList())
                        .any {
                            // Both sides are lowercased, so case differences between the URL and a
                            // prefix do not change the result.
                            model.helpUrl.lowercase().startsWith(it.lowercase())
                        }

                    // The settings are read inside the click lambda, so a change to the prefixes
                    // applies from the next tap without recomposing.
                    if (isExternalLink) {
                        Model.shared.router.openExternalLink(model.helpUrl)
                    } else {
                        Model.shared.router.screenPush(WebViewScreen(model.helpUrl))
                    }
                },
                text = model.helpText,
                color = ConstantsColors.LIFTED_BLUE,
                fontSize = 16.sp,
                fontWeight = FontWeight.Medium,
                textAlign = TextAlign.Center
            )
        }

        // Bottom padding is the last child, so the sheet always ends 36 dp below the button or the
        // help link.
        Spacer(modifier = Modifier.height(36.dp))
    }
}
