/*
 * Shows a full-screen waiting view for an order being processed: a bold heading near the top, a
 * large spinner in the middle and a tappable help line at the bottom. All text and the help action
 * come from the OrderProcessingModel, read inside `with(model)`, so fields backed by Compose state
 * recompose this view when they change. Tapping the help line passes the model's helpUrl to
 * onTapHelp, and does nothing when that callback is null.
 */
package io.drarino.common.compose.screens.tabbar.products.orderProcessing

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.navigationBarsPadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.material.CircularProgressIndicator
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import io.drarino.common.compose.common.clickModified
import io.drarino.common.compose.constants.ConstantsColors

@Composable
fun OrderProcessingContent(model: OrderProcessingModel) {

    val horizontalPadding = 15.dp
    val backgroundColor = Color.White


    // Padding is applied before background, so the white fill covers only the inset area inside
    // the system bars and the 15dp side margins. The heading, spinner box and help column are all
    // children of this Box, stacked in that order, with later ones drawn on top.
    Box(
        modifier = Modifier
            .fillMaxSize()
            .statusBarsPadding()
            .navigationBarsPadding()
            .padding(horizontal = horizontalPadding)
            .background(backgroundColor),
        contentAlignment = Alignment.TopStart,
    ) {
        with(model) {
            // The 90dp top padding is measured inside the already inset outer Box, so the heading
            // sits 90dp below the status bar.
            Text(
                text = processingText,
                modifier = Modifier
                    .align(Alignment.TopCenter)
                    .padding(top = 90.dp)
                    .fillMaxWidth(),
                color = ConstantsColors.LIFTED_BLUE,
                fontSize = 30.sp,
                fontWeight = FontWeight.Bold,
                textAlign = TextAlign.Center)

            // The 20dp bottom padding shortens this box, so the centered spinner sits 10dp above
            // the true middle of the screen.
            Box(
                modifier = Modifier
                    .fillMaxSize()
                    .padding(bottom = 20.dp),
                contentAlignment = Alignment.TopStart,
            ) {
                Column(
                    modifier = Modifier.align(Alignment.Center),
                    verticalArrangement = Arrangement.Top,
                    horizontalAlignment = Alignment.CenterHorizontally
                ) {
                    CircularProgressIndicator(
                        modifier = Modifier.size(80.dp),
                        color = ConstantsColors.LIFTED_BLUE, strokeWidth = 3.dp)
                }
            }

            // This column is aligned to the bottom of the outer Box and overlaps the spinner box,
            // so it is drawn over it wherever the two meet.
            Column(
                modifier = Modifier
                    .fillMaxWidth()
                    .align(Alignment.BottomCenter),
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.Start
            ) {
                // The horizontal padding is applied a second time here, so the help text is inset
                // 30dp from each screen edge: 15dp from the outer Box and 15dp from this modifier.
                Text(
                    text = helpText,
                    modifier = Modifier
                        .padding(horizontal = horizontalPadding)
                        .fillMaxWidth()
                        .clickModified { onTapHelp?.invoke(helpUrl) },
                    color = ConstantsColors.LIFTED_BLUE,
                    fontSize = 16.sp,
                    fontWeight = FontWeight.Normal,
                    textAlign = TextAlign.Center)

                // Keeps the help text 25dp above the bottom of the content area.
                Spacer(modifier = Modifier.height(25.dp))
            }
        }
    }
}
