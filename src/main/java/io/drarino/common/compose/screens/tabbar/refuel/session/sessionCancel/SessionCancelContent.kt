/*
 * Renders the cancel sheet for a refuel session from a SessionCancelModel. It draws a white panel
 * with rounded top corners holding an optional top icon, a title, a tappable subtitle with an
 * inline info icon, an optional on/off switch row and a confirm button. Any resource id of zero or
 * less hides the image that uses it. The switch flips model.isOn, and the button gets isOn as its
 * isEnabled value, so the two are tied together.
 */
package io.drarino.common.compose.screens.tabbar.refuel.session.sessionCancel

import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.InlineTextContent
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.Placeholder
import androidx.compose.ui.text.PlaceholderVerticalAlign
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import io.drarino.common.compose.common.CustomButton
import io.drarino.common.compose.common.clickModified
import io.drarino.common.compose.screens.webview.WebViewScreen
import io.drarino.common.model.Model

@Composable
fun SessionCancelContent(
    model: SessionCancelModel,
    onConfirm: () -> Unit
) {
    Column(
        modifier = Modifier
            .fillMaxWidth()
            .background(
                Color.White, RoundedCornerShape(
                    topStart = 20.dp,
                    topEnd = 20.dp
                )
            ),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        Spacer(modifier = Modifier.height(35.dp))

        // An id of zero or less counts as no icon, so the image and the spacer under it are both
        // skipped and the title moves up without an extra gap.
        if (model.topIconResId > 0) {
            Image(
                painter = painterResource(model.topIconResId),
                contentDescription = null,
                modifier = Modifier
            )

            Spacer(modifier = Modifier.height(17.dp))
        }

        Text(
            text = model.titleText,
            color = Color.Black,
            fontSize = 28.sp,
            fontWeight = FontWeight.Black,
            textAlign = TextAlign.Center,
        )

        Spacer(modifier = Modifier.height(20.dp))

        // This key must equal the id that the model's subtitle builder passes to
        // appendInlineContent, or the icon is not drawn in the text. The 14sp square is reserved
        // even when infoIconResId is zero or less, which leaves a blank gap after the text.
        val inlineContent = mapOf(
            "infoIcon" to InlineTextContent(
                Placeholder(
                    width = 14.sp,
                    height = 14.sp,
                    placeholderVerticalAlign = PlaceholderVerticalAlign.Center
                )
            ) {
                if (model.infoIconResId > 0) {
                    Image(
                        painter = painterResource(model.infoIconResId),
                        contentDescription = null,
                    )
                }
            }
        )

        Text(
            text = model.subtitleText,
            modifier = Modifier.clickModified {
                // A tap anywhere on the subtitle, not only on the icon, pushes a web view for
                // helpUrl onto the shared router.
                val screen = WebViewScreen(model.helpUrl)
                Model.shared.router.screenPush(screen)
            },
            textAlign = TextAlign.Center,
            inlineContent = inlineContent
        )

        // The row appears only when both state icons exist. When it is hidden, nothing on this
        // sheet changes isOn, so the button keeps whatever enabled state isOn starts with.
        if (model.offIconResId > 0 && model.onIconResId > 0) {
            Spacer(modifier = Modifier.height(10.dp))

            val iconResId = if (model.isOn) {
                model.onIconResId
            } else {
                model.offIconResId
            }

            Row (
                modifier = Modifier.clickModified {
                    // This writes the flag on the model itself. Both the icon chosen above and the
                    // button's isEnabled read this same value.
                    model.isOn = !model.isOn
                },
                horizontalArrangement = Arrangement.Start,
                verticalAlignment = Alignment.CenterVertically
            ){
                Image(
                    painter = painterResource(iconResId),
                    contentDescription = null,
                    modifier = Modifier.padding(15.dp)
                )

                Text(
                    text = model.switchText,
                    color = Color.Black,
                    fontSize = 16.sp,
                    fontWeight = FontWeight.Normal,
                    textAlign = TextAlign.Center,
                )
            }
        }

        Spacer(modifier = Modifier.height(15.dp))

        // isLoading is fixed to false, and the click only forwards to onConfirm, so the caller
        // decides what confirming does.
        CustomButton(
            modifier = Modifier
                .padding(horizontal = 15.dp)
                .fillMaxWidth(),
            text = model.buttonText,
            isEnabled = model.isOn,
            isLoading = false,
            onClick = { onConfirm() }
        )

        Spacer(modifier = Modifier.height(15.dp))
    }
}
