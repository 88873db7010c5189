/*
 * Draws a fixed-height white promo sheet with rounded top corners. Its content is a scrollable
 * column holding an optional banner, a header, a message and a bulleted list. Two overlays sit
 * above that column: a close button pinned top-right and a button bar pinned to the bottom.
 * Tapping close calls the model's optional onClose callback. The bottom button pushes a web view
 * for the model's buttonUrl with a localized title. All displayed values come from
 * PromoCarcadeModel, and the only state kept here is the column's remembered scroll position.
 */
package io.drarino.common.compose.screens.tabbar.refuel.promoCarcade

import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import io.drarino.common.compose.common.clickModified
import io.drarino.common.compose.common.CustomButton
import io.drarino.common.model.Model
import io.drarino.common.compose.screens.webview.WebViewScreen
import io.drarino.turbo.R

@Composable
fun PromoCarcadeContent(model: PromoCarcadeModel, height: Dp) {
    val paddingHorizontal = 20.dp
    // Used as the end inset of the texts, the close icon's padding, the button's side padding and
    // the gap under the button.
    val marginReduce = 15.dp
    // Children stack in declaration order, so the close box and button bar draw over the scrolling
    // column; the clip after the background trims the banner to the same 20dp top corners.
    BoxWithConstraints(
        modifier = Modifier
            .fillMaxWidth()
            .height(height)
            .background(
                Color.White, RoundedCornerShape(
                    topStart = paddingHorizontal,
                    topEnd = paddingHorizontal
                )
            )
            .clip(
                RoundedCornerShape(
                    topStart = paddingHorizontal,
                    topEnd = paddingHorizontal
                )
            )
    ) {
        Column(
            modifier = Modifier
                .align(Alignment.TopCenter)
                .fillMaxWidth()
                .verticalScroll(rememberScrollState()),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.CenterHorizontally
        ) {
            // Only a positive resource id shows the banner; 0 or less skips it, and the 20dp
            // spacer still follows.
            if (model.iconResId > 0) {
                Image(
                    painter = painterResource(model.iconResId),
                    contentDescription = null,
                    modifier = Modifier.fillMaxWidth(),
                    alignment = Alignment.TopStart,
                )
            }

            Spacer(modifier = Modifier.height(paddingHorizontal))

            Text(
                text = model.headerText,
                modifier = Modifier
                    .padding(start = paddingHorizontal, end = marginReduce)
                    .fillMaxWidth(),
                color = Color.Black,
                fontSize = 30.sp,
                fontWeight = FontWeight.Bold,
                textAlign = TextAlign.Start,
                style = TextStyle(),
            )

            Spacer(modifier = Modifier.height(12.dp))

            Text(
                text = model.messageText,
                modifier = Modifier
                    .padding(start = paddingHorizontal, end = marginReduce)
                    .fillMaxWidth(),
                color = Color.Black,
                fontSize = 16.sp,
                fontWeight = FontWeight.Normal,
                textAlign = TextAlign.Start,
            )

            // Each string becomes one row of a bullet and its text; the item text wraps within the
            // width left after the bullet, and Alignment.Top keeps the bullet on the first line.
            for (elem in model.textList) {
                Row(
                    modifier = Modifier
                        .padding(start = paddingHorizontal, end = marginReduce)
                        .fillMaxWidth(),
                    verticalAlignment = Alignment.Top,
                    horizontalArrangement = Arrangement.Start
                ) {
                    Text(
                        text = " \u2022 ",
                        color = Color.Black,
                        fontSize = 16.sp,
                        fontWeight = FontWeight.Normal,
                        textAlign = TextAlign.Start
                    )
                    Text(
                        text = elem,
                        color = Color.Black,
                        fontSize = 16.sp,
                        fontWeight = FontWeight.Normal,
                        textAlign = TextAlign.Start
                    )
                }
            }

            // Extra 90dp lets the last list rows scroll up clear of the bottom button bar, which
            // overlays the column.
            Spacer(modifier = Modifier.height(90.dp))
        }

        // Declared after the column so it sits above the banner; with a null onClose the tap does
        // nothing.
        Box(
            modifier = Modifier
                .align(Alignment.TopEnd)
                .clickModified { model.onClose?.invoke() }
        ) {
            Image(
                painter = painterResource(
                    R.drawable.ic_station_popups_close
                ),
                contentDescription = null,
                modifier = Modifier
                    .padding(marginReduce)
            )
        }


        // The opaque white background hides scrolled content passing underneath the button.
        Column(
            modifier = Modifier
                .align(Alignment.BottomCenter)
                .fillMaxWidth()
                .background(Color.White),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.CenterHorizontally
        ) {
            CustomButton(
                modifier = Modifier
                    .padding(horizontal = marginReduce)
                    .fillMaxWidth(),
                text = model.buttonText,
                isEnabled = true,
                isLoading = false
            ) {
                // The title is looked up at tap time, so it follows the current localization
                // rather than the one active at first composition.
                val title =
                    Model.shared.localizationService.localizeTextKey(key = "carcade_promoWeb_header")

                // Only pushes the web view through the shared router; onClose is not called, so
                // closing the sheet is left to the close button.
                Model.shared.router.screenPush(WebViewScreen(model.buttonUrl, title))
            }

            Spacer(
                Modifier
                    .height(marginReduce)
            )
        }
    }
}
